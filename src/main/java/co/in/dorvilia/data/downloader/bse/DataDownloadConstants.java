/*
 * Shared string constants: the download form view id, the two modes that checkOptionSetting
 * returns (EOD when start and end dates are equal, HIST otherwise), and unzip and grouping
 * choices.
 */
package co.in.dorvilia.data.downloader.bse;

public class DataDownloadConstants {

	public final static String VIEW_ID_DOWNLOADFORM = "co.in.dorvilia.data.downloader.bse.downloadformview";
		
	public final static String EOD = "eod";	
	public final static String HIST = "hist";	
	public final static String UNZIP = "unzip";	
	public final static String DONOTUNZIP = "donotunzip";	
	public final static String DONOTGROUP = "donotgroup";
	public final static String GROUPBYYEAR = "groupbyyear";
	public final static String GROUPBYYEARANDMONTH = "groupbyyearandmonth";
	
	
	
}
