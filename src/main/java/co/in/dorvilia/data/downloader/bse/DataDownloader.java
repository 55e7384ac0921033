/*
 * Downloads one daily file per ddMMyy date from a link template, saves each zip in the chosen
 * directory, and can then unzip it and copy its CSV into year or year/month folders. startDownload
 * logs the chosen options and hands off to doDownload. doDownload builds the date list, then for
 * each date streams the URL to disk and calls doUnzip and then doGrouping, because grouping copies
 * the CSV that unzipping produced. Progress updates and the button reset are queued on the SWT
 * Display with asyncExec, so those widget calls run on the display's thread. After each saved
 * file, DataDownloadHelpers.updateSettings records that date in the settings bean.
 */
package co.in.dorvilia.data.downloader.bse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.MessageConsoleStream;

public class DataDownloader {
	
	/**
	 * Each date is the day and month strings followed by the last two digits of the year; day
	 * "05", month "03" and year "2012" give "050312". The result is doDownload's result, or false
	 * if building or printing these values throws.
	 */
	public static boolean startDownload( 
									DataDownloadOptionsBean dataDownloadOptionsBean,
									MessageConsoleStream msgStream, final BseDownLoadSettingsBean settingsBean,
									final Button downloadBtn, Display parentDisplay, ProgressIndicator indicator ) {
		
		boolean downLoadOk = false;
		
		try {
			
			String downloadOption		= dataDownloadOptionsBean.downloadOption;
			String startDate			= dataDownloadOptionsBean.startDay + dataDownloadOptionsBean.startMonth + dataDownloadOptionsBean.startYear.substring( 2 );
			String endDate				= dataDownloadOptionsBean.endDay + dataDownloadOptionsBean.endMonth + dataDownloadOptionsBean.endYear.substring( 2 );
			String unzipOption			= dataDownloadOptionsBean.unzipOption;
			String groupingOption		= dataDownloadOptionsBean.groupingOption;
			String downloadDirectory	= dataDownloadOptionsBean.downloadDirectory;
		
			msgStream.println( "==========================================================" );
			msgStream.flush();
			msgStream.println( "Selected download option    : " + downloadOption );
			msgStream.println( "Start date                  : " + startDate );
			msgStream.println( "End date                    : " + endDate );
			msgStream.println( "Selected unzip option       : " + unzipOption );
			msgStream.println( "Selected grouping option    : " + groupingOption );
			msgStream.println( "Selected download directory : " + downloadDirectory );
			msgStream.println( "==========================================================" );
			msgStream.flush();
		
			downLoadOk = doDownload( msgStream, dataDownloadOptionsBean, settingsBean, parentDisplay, indicator );
			
			// SWT widgets may only be changed on the Display's thread, so the reset is queued
			// there rather than done here. It is not queued if anything above throws.
			parentDisplay.asyncExec(new Runnable(){
				public void run() {
					downloadBtn.setText( "Download" );
					downloadBtn.setEnabled( true );
				}
			});
			
		}
		
		catch ( Exception e ) {
			downLoadOk = false;
			msgStream.println( "----------------------------------------------------------" );
			msgStream.println( "Following Exception occured startDownload(): " + e.toString());
			msgStream.println( "----------------------------------------------------------" );
		}
		
		return downLoadOk;
		
	}	
	
	
	/**
	 * Returns true whenever the outer try completes, even when some dates had no file. It returns
	 * false only when an exception reaches the outer catch: a parse error, a bad URL, a failed
	 * openConnection, or an I/O error other than FileNotFoundException in the single-date branch.
	 */
	private static boolean doDownload( MessageConsoleStream msgStream, 
						DataDownloadOptionsBean dataDownloadOptionsBean,
						BseDownLoadSettingsBean settingsBean, 
						Display parentDisplay, ProgressIndicator indicator ) {
		
		boolean doneDownloading = false;
		
		Format 			formatter 			= new SimpleDateFormat( "ddMMyy" );
		DateFormat 		dateFormatter		= new SimpleDateFormat( "ddMMyy" );
		
		String 			downloadDates[] 	= null;
		int		 		daysBetween			= 0;
		int 			y1					= 0;
		int 			m1					= 0;
		int 			d1					= 0;
    	int 			y2					= 0;
    	int 			m2					= 0;
    	int 			d2					= 0;
    	
		Calendar 		c					= null;
		Calendar 		d					= null;
		Calendar 		cd					= null;
		
		URL				url					= null;
		URLConnection 	connection			= null;
		InputStream		stream				= null;
		BufferedInputStream 	in			= null;
		FileOutputStream file				= null;
		BufferedOutputStream out			= null;
		// One 50 KB buffer is reused by the copy loops in both branches.
		byte[]			buffer				= new byte[50*1024];
		int 			j					= 0;
		String			ddmmyy				= "";
		
		try {
			
			String startDateStr = dataDownloadOptionsBean.startDay + dataDownloadOptionsBean.startMonth + dataDownloadOptionsBean.startYear.substring( 2 );
			String endDateStr	= dataDownloadOptionsBean.endDay + dataDownloadOptionsBean.endMonth + dataDownloadOptionsBean.endYear.substring( 2 );
			
			// Different start and end strings take the range branch; equal strings fetch a single
			// file.
			if ( !startDateStr.equals( endDateStr ) ) { 
				
				msgStream.println( "----------------------------------------------------------" );
				msgStream.flush();
				
				Date startDate		= dateFormatter.parse( startDateStr );
				// Date's getYear, getMonth and getDate return the year minus 1900, a zero-based
				// month and the day of month. The same values build both calendars and every
				// generated day, so each date keeps the same offset.
				y2					= startDate.getYear();
				m2					= startDate.getMonth();
				d2					= startDate.getDate();
				
				Date endDate		= dateFormatter.parse( endDateStr );
				y1					= endDate.getYear();
				m1					= endDate.getMonth();
				d1					= endDate.getDate();
				
				// c holds the end date and stays fixed; d holds the start date and is the one the
				// loop advances.
				c 					= new GregorianCalendar( y1, m1, d1 );
				d 					= new GregorianCalendar( y2, m2, d2 );
				
				// Count the days in the range by stepping the start forward until it reaches the end year
				for ( ; ; ) {
		            if ( c.get( Calendar.YEAR ) == d.get( Calendar.YEAR ) )    {
		            	// Within one year the count is the day-of-year difference plus one; 1 to 5
		            	// March gives 65 - 61 + 1 = 5. Across years it adds to the earlier steps:
		            	// 28 Dec 2011 plus 360 days is 22 Dec 2012 (day 357), and with the end on
		            	// 3 Jan 2012 (day 3) the total is 360 + (3 - 357 + 1) = 7, which is 28 Dec
		            	// to 3 Jan inclusive.
		            	daysBetween	+= ( c.get( Calendar.DAY_OF_YEAR ) - d.get( Calendar.DAY_OF_YEAR ) + 1 );
		            	downloadDates 	= new String[ daysBetween ];
		                for( int i = 0; i < daysBetween; i++ ) {
		                    // GregorianCalendar is lenient by default, so a day number past the
		                    // month's end rolls into the next month or year; 30 Dec plus 3 gives 2
		                    // Jan.
		                    cd = new GregorianCalendar( y2, m2, d2 + i );
		                    downloadDates[i] = formatter.format( cd.getTime() );
		                }
		                break;
		            }
		            // A start year after the end year is never reached by stepping forward.
		            if ( d.get( Calendar.YEAR ) > c.get( Calendar.YEAR ) ) {
		            	throw new IllegalArgumentException( "Start date " + startDateStr + " is after end date " + endDateStr );
		            }
		            // 360 is shorter than any year, so one step moves d into the next year at most
		            // and never past c's year. If a step overshoots the end, the negative
		            // day-of-year difference in the same-year case corrects it.
		            daysBetween +=360;
		            d.add( Calendar.DAY_OF_YEAR, 360 );
				}
					
				// Check if download directory exists
				boolean exists = ( new File(dataDownloadOptionsBean.getDownloadDirectory()) ).exists();
				// mkdir creates only the last level of the path, so its parent must already exist.
				if ( !exists ) {
					(new File( dataDownloadOptionsBean.getDownloadDirectory() )).mkdir();
				}
				
				// The task size is the number of dates, and the loop below reports one unit per
				// date.
				final int totalTask = downloadDates.length;
				parentDisplay.asyncExec(new Runnable(){
					public void run() {
						indicator.beginTask( totalTask );
					}
				});
				for ( int downloadCount = 0; downloadCount < downloadDates.length; downloadCount++ ) {
					
					// Download the file
					url = new URL( settingsBean.getDownloadlink().replaceAll( "XXYYZZ", downloadDates[downloadCount] ) );
					connection	= url.openConnection();
					try {
						stream 	= connection.getInputStream();
						in 		= new BufferedInputStream( stream );
						// The directory string is joined to the file name without a separator, so
						// it must end with one for the zip to land inside it. doUnzip reopens the
						// file under this same eq<ddmmyy>_csv.zip name.
						file 	= new FileOutputStream( dataDownloadOptionsBean.getDownloadDirectory() + 
												 "eq" + downloadDates[downloadCount] + "_csv.zip" );
						out		= new BufferedOutputStream( file );
						
						j = 0;
						while ( (j = in.read(buffer)) != -1 ) {
							out.write(buffer, 0, j);
						}
						out.flush();
						out.close();
						in.close();
						stream.close();
						
						doneDownloading = true;
						
						// If unzipping fails, doneDownloading becomes false and grouping is
						// skipped. The result of doGrouping is not checked.
						if ( doneDownloading && dataDownloadOptionsBean.getUnzipOption().equals(DataDownloadConstants.UNZIP) ) {
							doneDownloading = doUnzip( msgStream, dataDownloadOptionsBean, settingsBean, 
														new String[] { downloadDates[downloadCount] } );
						}
						
						if ( doneDownloading && ( dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEAR) || dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEARANDMONTH) ) ) { 
							doGrouping( msgStream, dataDownloadOptionsBean, settingsBean, 
										new String[] { downloadDates[downloadCount] } );
						}
							
						msgStream.println( "Downloaded file for : " + downloadDates[downloadCount] );
						msgStream.flush();
						
						doneDownloading = true;
						
						// Settings are updated after each date that was saved, and dates run in
						// ascending order, so the last date stored is the latest one downloaded.
						ddmmyy = downloadDates[downloadCount];
						
						// Update settings to indicate download date for next schedule run
						DataDownloadHelpers.updateSettings( ddmmyy, settingsBean );
						
					} catch ( IOException e ) {
						
						// Streams are closed here because the closes above are skipped when the
						// connection, read or write throws. A missing file for one date is logged,
						// and the loop moves on to the next date.
						if ( out != null ) {
							out.flush();
							out.close();
						}
						if ( in != null ) {
							in.close();
						}
						if ( stream != null ) {
							stream.close();
							stream = null;
						}
						msgStream.println( "Download file for : " + downloadDates[downloadCount] + " does not exist." );
						msgStream.flush();
							
					}
					
					// The progress tick is queued for every date, found or missing, so the
					// indicator reaches totalTask.
					parentDisplay.asyncExec(new Runnable(){
						public void run() {
							indicator.worked(1);
						}
					});
					
				}
				
				msgStream.println( "----------------------------------------------------------" );
				msgStream.flush();
				
			} else {

				msgStream.println( "----------------------------------------------------------" );
				msgStream.flush();
				
				parentDisplay.asyncExec(new Runnable(){
					public void run() {
						indicator.beginTask( 1 );
					}
				});
				
				// Download the file
				url			= new URL( settingsBean.getDownloadlink().replaceAll( "XXYYZZ", startDateStr ) );
				connection	= url.openConnection();
				try {
					stream 	= connection.getInputStream();
					in 		= new BufferedInputStream( stream );
					
					// Check if download directory exists
					boolean exists = ( new File(dataDownloadOptionsBean.getDownloadDirectory()) ).exists();
					// In this branch the directory is created only after the connection has
					// returned a stream.
					if ( !exists ) {
						(new File( dataDownloadOptionsBean.getDownloadDirectory() )).mkdir();
					}
					
					file 	= new FileOutputStream( dataDownloadOptionsBean.getDownloadDirectory() + 
													"eq" + startDateStr + "_csv.zip" );
					out		= new BufferedOutputStream( file );
					
					j = 0;
					while ( (j = in.read(buffer)) != -1 ) {
						out.write(buffer, 0, j);
					}
					out.flush();
					out.close();
					
					in.close();
					stream.close();
					
					doneDownloading = true;
					
					if ( doneDownloading && dataDownloadOptionsBean.getUnzipOption().equals(DataDownloadConstants.UNZIP) ) {
						// The single date is wrapped in an array so it fits the array parameter of
						// doUnzip and doGrouping.
						downloadDates = new String[1];
						downloadDates[0] = startDateStr;
						doneDownloading = doUnzip( msgStream, dataDownloadOptionsBean, settingsBean, downloadDates );
					}
					
					if ( doneDownloading && ( dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEAR) || dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEARANDMONTH) ) ) { 
						doGrouping( msgStream, dataDownloadOptionsBean, settingsBean, downloadDates );
					}
						
					msgStream.println( "Downloaded file for : " + startDateStr );
					msgStream.flush();
					
					doneDownloading = true;
					
					ddmmyy = startDateStr;
					
					// Update settings to indicate download date for next schedule run
					DataDownloadHelpers.updateSettings( ddmmyy, settingsBean );
					
				} catch ( FileNotFoundException e ) {
					
					// Only FileNotFoundException is handled here; any other IOException goes to
					// the outer catch.
					if ( out != null ) {
						out.flush();
						out.close();
					}
					if ( in != null ) {
						in.close();
					}
					if ( stream != null ) {
						stream.close();
						stream = null;
					}
					msgStream.println( "Download file for : " + startDateStr + " does not exist." );
					msgStream.flush();
					
					doneDownloading = false;
						
				}
				
				parentDisplay.asyncExec(new Runnable(){
					public void run() {
						indicator.worked(1);
					}
				});
				
				msgStream.println( "----------------------------------------------------------" );
				msgStream.flush();
				
			}	
			
			doneDownloading = true;
			
		}
		
		catch ( Exception e ) {
			doneDownloading = false;
			msgStream.println( "----------------------------------------------------------" );
			msgStream.println( "Following Exception occured doDownload(): " + e.toString());
			msgStream.println( "----------------------------------------------------------" );
		}
		
		return doneDownloading;
		
	}

	private static boolean doUnzip( MessageConsoleStream 	msgStream, 
							DataDownloadOptionsBean dataDownloadOptionsBean,
							BseDownLoadSettingsBean settingsBean, 
							String[] downloadDates ) {
		
		boolean doneUnzipping = false;
		
		// The separator is a hard-coded backslash, and doGrouping uses the same path.
		String unzipDir = dataDownloadOptionsBean.getDownloadDirectory() + "\\" + "unzipped";
		
		// Check if unzip dir exists
		boolean exists = ( new File(unzipDir) ).exists();
		if ( !exists ) {
			(new File( unzipDir )).mkdir();
		}
			
		ZipFile 		zf 			= null;
		ZipInputStream	in			= null;
		String		 	zipEntryName= "";
		ZipEntry		zipEntry	= null;
		OutputStream	out			= null;
		int				len			= 0;  
		byte[]			buf			= null;  		
		
		try {
			
			for ( int count = 0; count < downloadDates.length; count++ ) {
			
				// The archive is opened twice: ZipFile lists the entries and gives their names and
				// directory flags, and ZipInputStream supplies their bytes.
				zf = new ZipFile( dataDownloadOptionsBean.getDownloadDirectory() + 
						  "eq" + downloadDates[count] + "_csv.zip" );
				
				in = new ZipInputStream(
						new FileInputStream( dataDownloadOptionsBean.getDownloadDirectory() + 
								  "eq" + downloadDates[count] + "_csv.zip" ) );
				
				Enumeration<? extends ZipEntry> entries = zf.entries();
				
				while ( entries.hasMoreElements() ) {
					zipEntry = entries.nextElement();
					zipEntryName = zipEntry.getName();
					// Each nextElement is paired with one getNextEntry, so the bytes read next are
					// taken as the listed entry's content, in matching order.
					in.getNextEntry();
					// A directory entry creates only unzipDir itself and no subfolder.
					if ( zipEntry.isDirectory() ) {
						(new File( unzipDir )).mkdir();
						continue;
					}
					File target = new File( unzipDir + "\\" + zipEntryName );
					// The entry name is resolved against unzipDir, and a name such as "..\x.csv"
					// that resolves outside it fails the whole archive through the catch below.
					if ( !isInsideDirectory( unzipDir, target ) ) {
						throw new IOException( "Zip entry outside of unzip directory: " + zipEntryName );
					}
					out = new FileOutputStream( target );
					buf = new byte[50*1024];
					// ZipInputStream.read returns -1 at the end of the current entry, which ends
					// this loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
					out.close();
				}
				in.close();
				zf.close();
			
			}
		
			doneUnzipping = true;
			
		}catch ( Exception e ) {
			doneUnzipping = false;
		}
		
		return doneUnzipping;
		
	}	
	
	/**
	 * Copies unzipDir\EQ<ddmmyy>.CSV into grouped\20yy, or into grouped\20yy\MM, depending on the
	 * grouping option. Errors print a stack trace rather than writing to the console stream, and
	 * return false.
	 */
	private static boolean doGrouping( 	MessageConsoleStream 	msgStream, 
							DataDownloadOptionsBean dataDownloadOptionsBean,
							BseDownLoadSettingsBean settingsBean, 
							String[] downloadDates ) {
			
			boolean doneGrouping = false;
			
			String unzipDir = dataDownloadOptionsBean.getDownloadDirectory() + "\\" + "unzipped";
			String groupDir = dataDownloadOptionsBean.getDownloadDirectory() + "\\" + "grouped";
			
			// Check if group dir exists
			boolean exists = ( new File(groupDir) ).exists();
			if ( !exists ) {
				(new File( groupDir )).mkdir();
			}
				
			File file 	= null;
			String yearDir 	= null;
			String mthDir 	= null;
			
			try {
				
				for ( int count = 0; count < downloadDates.length; count++ ) {
				
					file 	= new File( unzipDir + "\\" + "EQ" + downloadDates[count] + ".CSV" );
					// For "150312", substring(4) gives "12", so the year folder is grouped\2012;
					// substring(2,4) gives "03" for the month folder.
					yearDir	= groupDir + "\\" + "20" + downloadDates[count].substring( 4 );
					mthDir	= yearDir + "\\" + downloadDates[count].substring( 2,4 );
					
					// Check if year and month dirs exist
					exists = ( new File(yearDir) ).exists();
					// Both the year and the month folders are created, whichever grouping option
					// is selected.
					if ( !exists ) {
						(new File( yearDir )).mkdir();
					}
					exists = ( new File(mthDir) ).exists();
					if ( !exists ) {
						(new File( mthDir )).mkdir();
					}
					
					if ( dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEAR) ) {
						DataDownloader.copy( file, new File( yearDir + "\\" + file.getName() ) );
					}
					if ( dataDownloadOptionsBean.getGroupingOption().equals(DataDownloadConstants.GROUPBYYEARANDMONTH) ) {
						DataDownloader.copy( file, new File( mthDir + "\\" + file.getName() ) );
					}
						
				}
					
				doneGrouping = true;
				
			}catch ( Exception e ) {
				e.printStackTrace();
				doneGrouping = false;
			}
			
			return doneGrouping;
			
	}	
	
	private static boolean isInsideDirectory( String dir, File target ) throws IOException {
		String base = new File( dir ).getCanonicalPath();
		String path = target.getCanonicalPath();
		// The separator appended to base means a sibling such as "unzipped2" and the base
		// directory itself are not counted as inside. Both "\\" and the platform separator are
		// accepted as the boundary.
		return path.startsWith( base + File.separator ) || path.startsWith( base + "\\" );
	}
	
	/**
	 * The destination is overwritten if it already exists. The streams are closed whether or not
	 * the copy fails.
	 */
	private static void copy( File src, File dst ) throws IOException {
		
		try ( InputStream 	in 	= new FileInputStream( src );
				OutputStream 	out = new FileOutputStream( dst ) ) {
			byte[] buf = new byte[ 50*1024 ];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ( (len = in.read(buf)) > 0 ) {
				out.write(buf, 0, len);
			}
		}
	
	}
		
}
