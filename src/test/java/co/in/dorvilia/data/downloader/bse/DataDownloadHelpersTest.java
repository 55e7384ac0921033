/*
 * Tests the DataDownloadHelpers date checks, its choice of download option, and how it reads and
 * rewrites the settings file. setUp clears every C:\bhavyait... entry first, so each test starts
 * with no settings file. The dates method builds the options bean from the ddMMyyyy strings the
 * tests pass in.
 */
package co.in.dorvilia.data.downloader.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

public class DataDownloadHelpersTest {

	/**
	 * On a system whose separator is not a backslash this is a relative name, so it resolves in
	 * the working directory that removeBhavyaitFiles clears.
	 */
	static final File SETTINGS = new File("C:\\bhavyait\\bseddsettings.txt");

	/** Removes the C:\bhavyait... files and (empty) folders from the working directory, and nothing else. */
	static void removeBhavyaitFiles() throws IOException {
		for (File file : new File("").getAbsoluteFile().listFiles()) {
			// The match is on a prefix of the whole name, so the folder and every file written
			// under a backslash name are caught alike.
			if (file.getName().startsWith("C:\\bhavyait")) {
				Files.delete(file.toPath());
			}
		}
	}

	@Before
	public void setUp() throws IOException {
		removeBhavyaitFiles();
	}

	static DataDownloadOptionsBean dates(String start, String end) {
		DataDownloadOptionsBean options = new DataDownloadOptionsBean();
		// Fixed positions of ddMMyyyy: "05012007" gives day 05, month 01 and year 2007.
		options.setStartDay(start.substring(0, 2));
		options.setStartMonth(start.substring(2, 4));
		options.setStartYear(start.substring(4));
		options.setEndDay(end.substring(0, 2));
		options.setEndMonth(end.substring(2, 4));
		options.setEndYear(end.substring(4));
		return options;
	}

	@Test
	public void checkDatesWantsStartNotAfterEndNotAfterToday() {
		// Today and tomorrow come from the clock, so the bound on the end date is tested on any
		// day the test runs. Adding one day rolls the month and year over as needed.
		Calendar cal = Calendar.getInstance();
		String today = new SimpleDateFormat("ddMMyyyy").format(cal.getTime());
		cal.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = new SimpleDateFormat("ddMMyyyy").format(cal.getTime());

		assertTrue(DataDownloadHelpers.checkDates(dates(today, today)));
		assertTrue(DataDownloadHelpers.checkDates(dates("01012007", "08012007")));
		assertFalse(DataDownloadHelpers.checkDates(dates("08012007", "01012007")));
		assertFalse(DataDownloadHelpers.checkDates(dates(today, tomorrow)));
		// A day that is not digits is expected to make the check return false rather than throw.
		assertFalse(DataDownloadHelpers.checkDates(dates("xx012007", "08012007")));
	}

	@Test
	public void checkOptionSettingGivesEodForOneDayAndHistForARange() {
		// A one-day range expects EOD, and even one day more expects HIST.
		assertEquals(DataDownloadConstants.EOD, DataDownloadHelpers.checkOptionSetting(dates("05012007", "05012007")));
		assertEquals(DataDownloadConstants.HIST, DataDownloadHelpers.checkOptionSetting(dates("05012007", "06012007")));
	}

	@Test
	public void missingSettingsGiveTheDefaultsAndAreWritten() throws IOException {
		// setUp has removed the file, so this read must fall back to the bean's defaults and write
		// them out.
		BseDownLoadSettingsBean settings = DataDownloadHelpers.getSettingsBean();

		BseDownLoadSettingsBean defaults = new BseDownLoadSettingsBean();
		assertEquals(defaults.getStartdd() + defaults.getStartmm() + defaults.getStartyy(),
				settings.getStartdd() + settings.getStartmm() + settings.getStartyy());
		assertEquals(defaults.getDownloadlink(), settings.getDownloadlink());
		String written = new String(Files.readAllBytes(SETTINGS.toPath()));
		assertTrue(written.contains("startdd=01") && written.contains("startyy=2007"));
		assertTrue(written.contains("downloadlink=" + defaults.getDownloadlink()));
	}

	@Test
	public void storedSettingsAreReadAndUpdateSettingsRewritesThem() throws IOException {
		new File("C:\\bhavyait").mkdir();
		FileWriter out = new FileWriter(SETTINGS);
		// startmm is left empty to show that an empty value reads as the default month 01, not as
		// an empty string.
		out.write("startdd=15\nstartmm=\nstartyy=2009\ndownloadlink=http://localhost:1/eqXXYYZZ_csv.zip\n");
		out.close();

		BseDownLoadSettingsBean settings = DataDownloadHelpers.getSettingsBean();
		assertEquals("15", settings.getStartdd());
		assertEquals("01", settings.getStartmm());
		assertEquals("2009", settings.getStartyy());
		assertEquals("http://localhost:1/eqXXYYZZ_csv.zip", settings.getDownloadlink());

		// The date is ddmmyy: 040307 reads back as day 04, month 03, year 2007, and the download
		// link is kept.
		DataDownloadHelpers.updateSettings("040307", settings);
		BseDownLoadSettingsBean reread = DataDownloadHelpers.getSettingsBean();
		assertEquals("04032007", reread.getStartdd() + reread.getStartmm() + reread.getStartyy());
		assertEquals("http://localhost:1/eqXXYYZZ_csv.zip", reread.getDownloadlink());
		// The update must not leave its temp file behind.
		assertFalse(new File("C:\\bhavyait\\bseddsettingstemp.txt").exists());

		// A temp file left by an earlier failed update does not stop the next one.
		new File("C:\\bhavyait\\bseddsettingstemp.txt").createNewFile();
		DataDownloadHelpers.updateSettings("050307", settings);
		reread = DataDownloadHelpers.getSettingsBean();
		assertEquals("05032007", reread.getStartdd() + reread.getStartmm() + reread.getStartyy());
	}

}
