/*
 * Static helpers that read the clock, keep download settings in a text file of key=value lines,
 * and check the dates in a DataDownloadOptionsBean. getSettingsBean reads that file into a
 * BseDownLoadSettingsBean, or writes the defaults when it cannot be read. updateSettings rewrites
 * the file with a new start date and the download link taken from the bean it is given, so that
 * bean is normally the one getSettingsBean returned. checkDates and checkOptionSetting each parse
 * the start and end dates with the ddMMyyyy pattern.
 */
package co.in.dorvilia.data.downloader.bse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataDownloadHelpers {
	
	/**
	 * @return the current day of the month
	 */
	public static  int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * @return the current month
	 */
	public static int getCurrentMonth() {
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12; in March the field is 2
		// and this returns 3.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}
	/**
	 * @return the current year
	 */
	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	/**
	 * @return the current day of the week
	 */
	public static  int getCurrentDayOfWeek() {
		// Calendar numbers the weekdays from SUNDAY = 1 to SATURDAY = 7.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
	/**
	 * @return the current day of the month
	 */
	public static  int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	/**
	 * @return the current day of the year
	 */
	public static  int getCurrentDayOfYear() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * @return BseDownLoadSettingsBean
	 */
	public static BseDownLoadSettingsBean getSettingsBean() {
		String str;
		BseDownLoadSettingsBean settingsBean = new BseDownLoadSettingsBean();
		try (BufferedReader in = new BufferedReader(new FileReader("C:\\bhavyait\\bseddsettings.txt"))) {
        	while ((str = in.readLine()) != null) {
        		// The value is the text after the first '='; "startyy=2010" gives "2010". With no
        		// '=', indexOf returns -1 and the whole line becomes the value.
        		String strVal = str.substring(str.indexOf("=")+1);
        		   
        		   // Keys match by prefix, an empty value keeps the bean's default, and when a key
        		   // appears on more than one line the last one wins.
        		   if(str!=null && strVal!=null && strVal.length()>0 && 
        				   str.startsWith("startdd")){
        			   settingsBean.setStartdd(strVal);
               	}
               	if(str!=null && strVal!=null && strVal.length()>0 &&
               			str.startsWith("startmm")){
               		settingsBean.setStartmm(strVal);
               	}
               	if(str!=null && strVal!=null  && strVal.length()>0 && 
               			str.startsWith("startyy")){
               		settingsBean.setStartyy(strVal);
               	}
               	if(str!=null && strVal!=null && strVal.length()>0 && 
               			str.startsWith("downloadlink")){
               		settingsBean.setDownloadlink(strVal);
               	}
           	}
		}catch (IOException e){
			// Any read error, including a missing file, discards values already read and falls
			// back to the defaults.
			settingsBean = new BseDownLoadSettingsBean();
			
			boolean exists = (new File("C:\\bhavyait")).exists(); 
		    if (!exists) {  
		    	new File("C:\\bhavyait").mkdir();
		    }
			
			//If file was not found - that is there were no settings.
			//Here we create the file using the default values
			// Append mode adds the defaults after any existing contents. A write error is ignored
			// and the defaults are still returned.
			try (BufferedWriter out = new BufferedWriter(new FileWriter("C:\\bhavyait\\bseddsettings.txt",true))) {
				out.write("startdd=01");
				out.write(System.getProperty("line.separator"));
				out.write("startmm=01");
				out.write(System.getProperty("line.separator"));
				out.write("startyy=2007");
				out.write(System.getProperty("line.separator"));
				out.write("downloadlink=http://www.bseindia.com/bhavcopy/eqXXYYZZ_csv.zip");
			}
			catch(IOException ex){
				
			}
		}
		return settingsBean;
	}
	/**
	 * @param dataDownloadOptionsBean
	 * @return true if and only if 
	 * startdate <= enddate and
	 * enddate <= today's date
	 */
	public static boolean checkDates(DataDownloadOptionsBean dataDownloadOptionsBean){
		boolean datesOk=true;
		try{
			// Today is formatted and parsed again to drop the time of day, so an end date equal to
			// today passes the <= test.
			Format dateFormatter = new SimpleDateFormat("ddMMyyyy");
			DateFormat dateParser = new SimpleDateFormat("ddMMyyyy");
			Calendar cal = Calendar.getInstance();
			Date currDate = dateParser.parse(dateFormatter.format(cal.getTime()));
			// Day, month and year are joined and must parse as ddMMyyyy. Text that does not parse
			// is caught below and makes the result false.
			String startDateStr = String.valueOf(dataDownloadOptionsBean.startDay)
								+dataDownloadOptionsBean.startMonth
								+dataDownloadOptionsBean.startYear;
			Date startDate = dateParser.parse(startDateStr);
			String endDateStr = String.valueOf(dataDownloadOptionsBean.endDay)
								+dataDownloadOptionsBean.endMonth
								+dataDownloadOptionsBean.endYear;
			Date endDate = dateParser.parse(endDateStr);
			
			// With start 01012007, end 05012007 and today 10012007, both tests pass and the result
			// is true. With end 15012007, the second test fails.
			if((startDate.compareTo(endDate)<=0)){			
				if((endDate.compareTo(currDate)<=0)){			
					datesOk = true;
				}
				else
					datesOk=false;
			}
			else{
					datesOk=false;
			}		
		}
		catch(ParseException e){
			datesOk=false;
		}
		return datesOk;
	}
	
	public static String checkOptionSetting(DataDownloadOptionsBean dataDownloadOptionsBean){
		String option = "";
		try{
			DateFormat dateParser = new SimpleDateFormat("ddMMyyyy");
			String startDateStr = String.valueOf(dataDownloadOptionsBean.startDay)
								+dataDownloadOptionsBean.startMonth
								+dataDownloadOptionsBean.startYear;
			Date startDate = dateParser.parse(startDateStr);
			String endDateStr = String.valueOf(dataDownloadOptionsBean.endDay)
								+dataDownloadOptionsBean.endMonth
								+dataDownloadOptionsBean.endYear;
			Date endDate = dateParser.parse(endDateStr);
			// Equal dates mean a single day, which gives EOD; a range gives HIST. Unparseable
			// dates also fall back to EOD.
			if((startDate.compareTo(endDate)==0)){			
				option = DataDownloadConstants.EOD;
			}
			else{
				option = DataDownloadConstants.HIST;
			}		
		}
		catch(ParseException e){
			option = DataDownloadConstants.EOD;
		}
		return option;
	}
	
	/**
	 * @param ddmmyy
	 */
	public static void updateSettings(String ddmmyy, BseDownLoadSettingsBean settingsBean) {
		// ddmmyy must be day, month and a two-digit year: "150307" gives "15", "03" and "2007".
		// Text shorter than four characters makes substring throw StringIndexOutOfBoundsException,
		// which the IOException handler does not catch.
		String startdd = ddmmyy.substring(0,2);
		String startmm = ddmmyy.substring(2,4);
		String startyy = "20"+ddmmyy.substring(4);
		String downloadlink=settingsBean.getDownloadlink();
		
		try {
			File file = new File("C:\\bhavyait\\bseddsettingstemp.txt");
			// A temp file left by an earlier failed update is removed first, so that it cannot
			// stop this update.
			file.delete();
			// If the temp file cannot be created, nothing is written and the bean keeps its old
			// values.
			boolean success = file.createNewFile();
		    if (success) {
		    	try (BufferedWriter tempOut = new BufferedWriter(new FileWriter("C:\\bhavyait\\bseddsettingstemp.txt",true))) {
		    		tempOut.write("startdd="+startdd);
		    		tempOut.write(System.getProperty("line.separator"));
		    		tempOut.write("startmm="+startmm);
		    		tempOut.write(System.getProperty("line.separator"));
		    		tempOut.write("startyy="+startyy);
		    		tempOut.write(System.getProperty("line.separator"));
		    		tempOut.write("downloadlink="+downloadlink);
		    	}
		    	  
		    	// FileOutputStream truncates the settings file, so the copied bytes replace its
		    	// whole content instead of being added after it.
		    	try (InputStream tempIn = new FileInputStream("C:\\bhavyait\\bseddsettingstemp.txt");
		    			OutputStream settingsOut = new FileOutputStream("C:\\bhavyait\\bseddsettings.txt")) {
		    		byte[] buf = new byte[1024];
		    		int len;
		    		while ((len = tempIn.read(buf)) > 0){
		    			settingsOut.write(buf, 0, len);
		    		}
		    	}
		    	 new File("C:\\bhavyait\\bseddsettingstemp.txt").delete();
		    	 
		    	 // The bean changes only after the copy completes. An IOException before this
		    	 // point leaves the bean as it was, and the stack trace is printed.
		    	 settingsBean.setStartdd(startdd);
		    	 settingsBean.setStartmm(startmm);
		    	 settingsBean.setStartyy(startyy);
		    	 settingsBean.setDownloadlink(downloadlink);
		    }
		}catch(IOException e){
			e.printStackTrace();
		}
		
		
	}
	
}
