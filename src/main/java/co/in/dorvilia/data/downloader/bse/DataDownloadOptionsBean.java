package co.in.dorvilia.data.downloader.bse;

/**
 * The choices made in the download form. DownloadFormView sets them and the download thread reads
 * them; dates are two-digit day and month and four-digit year strings.
 */
public class DataDownloadOptionsBean {
	
	String startDay;
	String startMonth;
	String startYear;
	String endDay;
	String endMonth;
	String endYear;
	String downloadOption;
	String unzipOption;
	String groupingOption;
	String downloadDirectory;
	
	/**
	 * @param startDay the startDay to set
	 */
	public void setStartDay(String startDay) {
		this.startDay = startDay;
	}
	/**
	 * @param startMonth the startMonth to set
	 */
	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}
	/**
	 * @param startYear the startYear to set
	 */
	public void setStartYear(String startYear) {
		this.startYear = startYear;
	}
	/**
	 * @param endDay the endDay to set
	 */
	public void setEndDay(String endDay) {
		this.endDay = endDay;
	}
	/**
	 * @param endMonth the endMonth to set
	 */
	public void setEndMonth(String endMonth) {
		this.endMonth = endMonth;
	}
	/**
	 * @param endYear the endYear to set
	 */
	public void setEndYear(String endYear) {
		this.endYear = endYear;
	}
	/**
	 * @param downloadOption the downloadOption to set
	 */
	public void setDownloadOption(String downloadOption) {
		this.downloadOption = downloadOption;
	}
	/**
	 * @return the unzipOption
	 */
	public String getUnzipOption() {
		return unzipOption;
	}
	/**
	 * @param unzipOption the unzipOption to set
	 */
	public void setUnzipOption(String unzipOption) {
		this.unzipOption = unzipOption;
	}
	/**
	 * @return the groupingOption
	 */
	public String getGroupingOption() {
		return groupingOption;
	}
	/**
	 * @param groupingOption the groupingOption to set
	 */
	public void setGroupingOption(String groupingOption) {
		this.groupingOption = groupingOption;
	}
	/**
	 * @return the downloadDirectory
	 */
	public String getDownloadDirectory() {
		return downloadDirectory;
	}
	/**
	 * @param downloadDirectory the downloadDirectory to set
	 */
	public void setDownloadDirectory(String downloadDirectory) {
		this.downloadDirectory = downloadDirectory;
	}
	
}
