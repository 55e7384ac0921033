package co.in.dorvilia.data.downloader.bse;

/**
 * These field values are the fallback used whenever the settings file is missing or a key is
 * absent or empty.
 */
public class BseDownLoadSettingsBean {
	
	String startdd="01";
	String startmm="01";
	String startyy="2007";
	/**
	 * getSettingsBean writes the same defaults into a new settings file, so change both places
	 * together.
	 */
	String downloadlink = "http://www.bseindia.com/bhavcopy/eqXXYYZZ_csv.zip";
	
	/**
	 * @return the startdd
	 */
	public String getStartdd() {
		return startdd;
	}
	/**
	 * @param startdd the startdd to set
	 */
	public void setStartdd(String startdd) {
		this.startdd = startdd;
	}
	/**
	 * @return the startmm
	 */
	public String getStartmm() {
		return startmm;
	}
	/**
	 * @param startmm the startmm to set
	 */
	public void setStartmm(String startmm) {
		this.startmm = startmm;
	}
	/**
	 * @return the startyy
	 */
	public String getStartyy() {
		return startyy;
	}
	/**
	 * @param startyy the startyy to set
	 */
	public void setStartyy(String startyy) {
		this.startyy = startyy;
	}
	/**
	 * @return the downloadlink
	 */
	public String getDownloadlink() {
		return downloadlink;
	}
	/**
	 * @param downloadlink the downloadlink to set
	 */
	public void setDownloadlink(String downloadlink) {
		this.downloadlink = downloadlink;
	}
	
	
}
