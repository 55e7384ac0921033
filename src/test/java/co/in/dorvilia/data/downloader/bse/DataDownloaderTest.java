/*
 * Drives DataDownloader.startDownload end to end. setUp clears earlier files, then makes zips for
 * 01, 02 and 04 January 2007 and a settings file that holds only the download link. Each test then
 * checks the files written, the exact console lines sent to the mocked stream, the start date
 * saved in the settings, and whether the button is given back.
 */
package co.in.dorvilia.data.downloader.bse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsoleStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the download thread's work as DownloadFormView starts it, against zips served from a file:
 * URL. The C:\bhavyait\... paths are files of those names in surefire's working directory.
 */
public class DataDownloaderTest {

	/**
	 * The trailing backslash lets the tests append file names directly, as in DIR +
	 * "eq020107_csv.zip".
	 */
	static final String DIR = "C:\\bhavyait\\bsedata\\";

	Display display;
	Shell shell;
	Button downloadBtn;
	ProgressIndicator indicator;
	/**
	 * It is a mock, so the tests can verify the exact lines the download printed.
	 */
	MessageConsoleStream msgStream = mock(MessageConsoleStream.class);

	@Before
	public void setUp() throws IOException {
		DataDownloadHelpersTest.removeBhavyaitFiles();
		display = Display.getDefault();
		shell = new Shell(display);
		// The button starts disabled with the busy text, so the tests can see the download enable
		// it again and restore "Download".
		downloadBtn = new Button(shell, SWT.PUSH);
		downloadBtn.setText("Downloading ...");
		downloadBtn.setEnabled(false);
		indicator = new ProgressIndicator(shell);

		// The server holds 01, 02 and 04 January 2007; 03 is missing.
		File server = new File("server").getAbsoluteFile();
		server.mkdirs();
		for (String ddmmyy : new String[] { "010107", "020107", "040107" }) {
			// Each zip is named eqddmmyy_csv.zip, matching the XXYYZZ pattern of the download
			// link, and holds a single EQddmmyy.CSV entry.
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server, "eq" + ddmmyy + "_csv.zip")));
			zip.putNextEntry(new ZipEntry("EQ" + ddmmyy + ".CSV"));
			zip.write(("SC_CODE,SC_NAME\n500010," + ddmmyy + "\n").getBytes());
			zip.close();
		}
		FileWriter settings = new FileWriter("C:\\bhavyait\\bseddsettings.txt");
		// Only the link is written, so the saved start date reads as the default 01012007 until a
		// download moves it.
		settings.write("downloadlink=" + new File(server, "eqXXYYZZ_csv.zip").toURI() + "\n");
		settings.close();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	boolean download(String start, String end, String unzip, String grouping) {
		DataDownloadOptionsBean options = DataDownloadHelpersTest.dates(start, end);
		options.setDownloadOption(DataDownloadHelpers.checkOptionSetting(options));
		options.setUnzipOption(unzip);
		options.setGroupingOption(grouping);
		options.setDownloadDirectory(DIR);
		// This runs on the display's own thread. The loop below then dispatches queued UI work
		// until none is left, so the button's state is final before the checks.
		boolean ok = DataDownloader.startDownload(options, msgStream, DataDownloadHelpers.getSettingsBean(), downloadBtn, display, indicator);
		while (display.readAndDispatch()) {
		}
		return ok;
	}

	static String startDate() {
		BseDownLoadSettingsBean settings = DataDownloadHelpers.getSettingsBean();
		return settings.getStartdd() + settings.getStartmm() + settings.getStartyy();
	}

	/** The name that doGrouping gives the copy of an unzipped CSV in folder. */
	static File grouped(String folder, String ddmmyy) {
		// getName keeps what follows the platform's last separator. For a backslash-only path on a
		// non-Windows system, that is the whole string.
		return new File(folder + "\\" + new File(DIR + "\\unzipped\\EQ" + ddmmyy + ".CSV").getName());
	}

	@Test
	public void eodDownloadsTheDayMovesTheSettingsAndGivesTheButtonBack() {
		assertTrue(download("02012007", "02012007", DataDownloadConstants.DONOTUNZIP, DataDownloadConstants.DONOTGROUP));

		assertTrue(new File(DIR + "eq020107_csv.zip").isFile());
		assertFalse(new File(DIR + "\\unzipped").exists());
		verify(msgStream).println("Selected download option    : eod");
		verify(msgStream).println("Downloaded file for : 020107");
		// A downloaded day moves the saved start date to that day.
		assertEquals("02012007", startDate());
		assertTrue(downloadBtn.getEnabled());
		assertEquals("Download", downloadBtn.getText());
	}

	@Test
	public void eodOfAMissingDayIsReportedAndLeavesTheSettings() {
		assertTrue(download("03012007", "03012007", DataDownloadConstants.DONOTUNZIP, DataDownloadConstants.DONOTGROUP));

		verify(msgStream).println("Download file for : 030107 does not exist.");
		assertFalse(new File(DIR + "eq030107_csv.zip").exists());
		// A missing day leaves the saved start date at its default.
		assertEquals("01012007", startDate());
		assertTrue(downloadBtn.getEnabled());
	}

	@Test
	public void historicalDownloadsUnzipsAndGroupsEachPresentDay() {
		// Four days with one absent: the run goes on past 03, and the start date ends at 04, the
		// last day downloaded.
		assertTrue(download("01012007", "04012007", DataDownloadConstants.UNZIP, DataDownloadConstants.GROUPBYYEARANDMONTH));

		String month = DIR + "\\grouped\\2007\\01";
		for (String ddmmyy : new String[] { "010107", "020107", "040107" }) {
			assertTrue(new File(DIR + "eq" + ddmmyy + "_csv.zip").isFile());
			assertTrue(new File(DIR + "\\unzipped\\EQ" + ddmmyy + ".CSV").isFile());
			assertTrue(grouped(month, ddmmyy).isFile());
			verify(msgStream).println("Downloaded file for : " + ddmmyy);
		}
		verify(msgStream).println("Download file for : 030107 does not exist.");
		verify(msgStream, never()).println("Downloaded file for : 030107");
		assertFalse(grouped(month, "030107").exists());
		assertEquals("04012007", startDate());
		assertTrue(downloadBtn.getEnabled());
	}

	@Test
	public void aStartYearAfterTheEndYearEndsInAnErrorAndGivesTheButtonBack() throws InterruptedException {
		// The start year 2008 lies after the end year 2007, and the download option is left unset.
		DataDownloadOptionsBean options = DataDownloadHelpersTest.dates("01012008", "31122007");
		options.setUnzipOption(DataDownloadConstants.DONOTUNZIP);
		options.setGroupingOption(DataDownloadConstants.DONOTGROUP);
		options.setDownloadDirectory(DIR);
		BseDownLoadSettingsBean settings = DataDownloadHelpers.getSettingsBean();
		// On its own thread, as DownloadFormView runs it, so that a hang fails the test.
		Thread task = new Thread(() -> DataDownloader.startDownload(options, msgStream, settings, downloadBtn, display, indicator));
		// As a daemon, a hung thread cannot keep the JVM alive.
		task.setDaemon(true);
		task.start();
		long deadline = System.currentTimeMillis() + 10000;
		// Events are dispatched while the task lives, so any work it hands to the display and
		// waits for can run. After 10 seconds the loop stops and the isAlive check fails.
		while (task.isAlive() && System.currentTimeMillis() < deadline) {
			display.readAndDispatch();
		}
		// Drains events queued just before the thread ended.
		while (display.readAndDispatch()) {
		}

		assertFalse(task.isAlive());
		verify(msgStream).println(startsWith("Following Exception occured doDownload()"));
		assertTrue(downloadBtn.getEnabled());
	}

	@Test
	public void groupByYearCopiesIntoTheYearFolderOnly() {
		assertTrue(download("02012007", "02012007", DataDownloadConstants.UNZIP, DataDownloadConstants.GROUPBYYEAR));

		assertTrue(grouped(DIR + "\\grouped\\2007", "020107").isFile());
		// GROUPBYYEAR must not add the month folder.
		assertFalse(grouped(DIR + "\\grouped\\2007\\01", "020107").exists());
	}

}
