/*
 * Builds the download form as an Eclipse view: groups of radio buttons, start and end date combos
 * and a fixed directory label, each wired so that every user choice is written straight into one
 * shared options bean. Defaults are pushed into both the widgets and the bean while the form is
 * built, so the bean is filled in before any click. Some listeners keep related choices
 * consistent, for example picking a grouping forces unzipping. The Download button checks the bean
 * through helper calls, syncs the option radios to the option the helper returns, then runs the
 * download on a separate thread that reports through the console stream.
 */
package co.in.dorvilia.data.downloader.bse;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.part.ViewPart;

public class DownloadFormView extends ViewPart {

	/**
	 * Set at the start of createPartControl. The failure path posts its console output through it,
	 * and getTask passes it to the downloader, so it must be set before either runs.
	 */
	protected Display parentDisplay;

	public static final String VIEW_ID = "co.in.dorvilia.data.downloader.bse.downloadformview";

	/**
	 * Static, so every listener and the download thread write to the same console stream. It is
	 * reassigned each time createPartControl runs.
	 */
	static MessageConsoleStream msgStream ;

	/**
	 * Static options bean that every widget listener writes to and the download thread reads. A
	 * new one replaces it whenever createPartControl runs, so it holds the state of the most
	 * recently built form.
	 */
	static DataDownloadOptionsBean dataDownloadOptionsBean;

	public DownloadFormView() {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void createPartControl(Composite parent) {

		parentDisplay = parent.getDisplay();

		GridLayout formLayout = null;
		GridData gridData = null;

		msgStream = Activator.getDefault().getMessageConsoleStream();
		msgStream.setColor(new Color(null, new RGB(0, 0, 0)));

		// The bean must exist before the default-setting code below, which writes to it while the
		// widgets are still being built.
		dataDownloadOptionsBean = new DataDownloadOptionsBean();

		formLayout = new GridLayout();
		// One column stacks the five groups, the progress indicator and the Download button
		// vertically, in creation order.
		formLayout.numColumns = 1;
		formLayout.marginTop = 25;
		parent.setLayout(formLayout);

		/* First block */
		Group downloadOption = new Group(parent, SWT.NONE);
		downloadOption.setText("Select download option");

		// Radio buttons in one Group exclude each other when the user clicks. Each label sits
		// beside its button once the two-column layout below is applied.
		Button eodBtn = new Button(downloadOption, SWT.RADIO);
		Label eodLabel = new Label(downloadOption, SWT.NONE);
		eodLabel.setText("EOD");

		Button histBtn = new Button(downloadOption, SWT.RADIO);
		Label histLabel = new Label(downloadOption, SWT.NONE);
		histLabel.setText("Historical");

		/* Second block */
		Group dateSelection = new Group(parent, SWT.NONE);
		dateSelection.setText("Select dates");

		// This empty label fills the top-left cell of the four-column grid set below, so the Day,
		// Month and Year headers line up above the combo columns.
		Label startLabel = new Label(dateSelection, SWT.NONE);
		startLabel.setText("");

		Label dayComboStartLabel = new Label(dateSelection, SWT.NONE);
		dayComboStartLabel.setText("Day");

		Label monthComboStartLabel = new Label(dateSelection, SWT.NONE);
		monthComboStartLabel.setText("Month");

		Label yearComboStartLabel = new Label(dateSelection, SWT.NONE);
		yearComboStartLabel.setText("Year");

		Label startdateLabel = new Label(dateSelection, SWT.NONE);
		startdateLabel.setText("Start date");

		final Combo dayComboStart = new Combo(dateSelection, SWT.READ_ONLY);

		final Combo monthComboStart = new Combo(dateSelection, SWT.READ_ONLY);

		final Combo yearComboStart = new Combo(dateSelection, SWT.READ_ONLY);

		Label enddateLabel = new Label(dateSelection, SWT.NONE);
		enddateLabel.setText("End date");

		final Combo dayComboEnd = new Combo(dateSelection, SWT.READ_ONLY);

		final Combo monthComboEnd = new Combo(dateSelection, SWT.READ_ONLY);

		final Combo yearComboEnd = new Combo(dateSelection, SWT.READ_ONLY);

		/* Third block */
		Group fileUnzipOption = new Group(parent, SWT.NONE);
		fileUnzipOption.setText("Select unzip option");

		final Button dntUnzipBtn = new Button(fileUnzipOption, SWT.RADIO);
		Label dntUnzipLabel = new Label(fileUnzipOption, SWT.NONE);
		dntUnzipLabel.setText("Do not unzip");

		final Button unzipBtn = new Button(fileUnzipOption, SWT.RADIO);
		Label unzipLabel = new Label(fileUnzipOption, SWT.NONE);
		unzipLabel.setText("Unzip download");

		/* Fourth block */
		Group fileArrangementOption = new Group(parent, SWT.NONE);
		fileArrangementOption.setText("Select grouping option");

		final Button dntGrpBtn = new Button(fileArrangementOption, SWT.RADIO);
		Label dntGrpLabel = new Label(fileArrangementOption, SWT.NONE);
		dntGrpLabel.setText("Do not group");

		final Button grpByYearBtn = new Button(fileArrangementOption, SWT.RADIO);
		Label grpByDtLabel = new Label(fileArrangementOption, SWT.NONE);
		grpByDtLabel.setText("Group by year");

		final Button grpByYearandMthBtn = new Button(fileArrangementOption, SWT.RADIO);
		Label grpByYearandMthLabel = new Label(fileArrangementOption, SWT.NONE);
		grpByYearandMthLabel.setText("Group by year and month");

		/* Fifth block */
		Group downloadDirectoryOption = new Group(parent, SWT.NONE);
		downloadDirectoryOption.setText("Data download directory");

		Label directoryPathLabel = new Label(downloadDirectoryOption, SWT.NONE);
		directoryPathLabel.setText("C:\\bhavyait\\bsedata\\");

		/* Alignment and sizes for different blocks */
		/* First block */
		formLayout = new GridLayout();
		formLayout.numColumns = 2;
		downloadOption.setLayout(formLayout);

		gridData = new GridData(GridData.BEGINNING);
		gridData.horizontalSpan = 2;
		downloadOption.setLayoutData(gridData);

		// setSelection does not fire selection listeners, so the bean is set by hand to match the
		// preselected EOD radio.
		eodBtn.setSelection(true);
		dataDownloadOptionsBean.setDownloadOption(DataDownloadConstants.EOD);
		eodBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Choosing EOD resets both start and end dates to today, in the combos and in the
				// bean, because the end date defaults to the start date.
				dataDownloadOptionsBean.setDownloadOption(DataDownloadConstants.EOD);

				String dayComboStartTxt = DataDownloadHelpers.getCurrentDay() + "";
				// Pads single-digit values so they match the combo items, e.g. day 7 becomes "07".
				// Without this, indexOf returns -1, select ignores it and the combo keeps its old
				// entry while the bean takes the unpadded text.
				if(dayComboStartTxt.trim().length() == 1) {
					dayComboStartTxt = "0" + dayComboStartTxt;
				}
				dayComboStart.select(dayComboStart.indexOf(dayComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartDay(dayComboStartTxt);
				// Default end dates same as start dates
				dayComboEnd.select(dayComboEnd.indexOf(dayComboStartTxt.trim()));
				dataDownloadOptionsBean.setEndDay(dayComboStartTxt);

				String monthComboStartTxt = DataDownloadHelpers.getCurrentMonth() + "";
				if(monthComboStartTxt.trim().length() == 1) {
					monthComboStartTxt = "0" + monthComboStartTxt;
				}
				monthComboStart.select(monthComboStart.indexOf(monthComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartMonth(monthComboStartTxt);
				// Default end dates same as start dates
				monthComboEnd.select(monthComboEnd.indexOf(monthComboStartTxt.trim()));
				dataDownloadOptionsBean.setEndMonth(monthComboStartTxt);

				// Years are not padded. If the current year is not in the combo's list, indexOf
				// gives -1 and the combo keeps its old entry, but the bean still receives the
				// current year.
				String yearComboStartTxt = DataDownloadHelpers.getCurrentYear() + "";
				yearComboStart.select(yearComboStart.indexOf(yearComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartYear(yearComboStartTxt);
				// Default end dates same as start dates
				yearComboEnd.select(yearComboEnd.indexOf(yearComboStartTxt.trim()));
				dataDownloadOptionsBean.setEndYear(yearComboStartTxt);
			}
		});

		histBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Historical mode takes only the start date from the saved settings bean. The end
				// date combos and bean fields keep whatever they held before.
				dataDownloadOptionsBean.setDownloadOption(DataDownloadConstants.HIST);

				BseDownLoadSettingsBean settingsBean = DataDownloadHelpers.getSettingsBean();

				String dayComboStartTxt = settingsBean.getStartdd() + "";
				if(dayComboStartTxt.trim().length() == 1) {
					dayComboStartTxt = "0" + dayComboStartTxt;
				}
				dayComboStart.select(dayComboStart.indexOf(dayComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartDay(dayComboStartTxt);

				String monthComboStartTxt = settingsBean.getStartmm() + "";
				if(monthComboStartTxt.trim().length() == 1) {
					monthComboStartTxt = "0" + monthComboStartTxt;
				}
				monthComboStart.select(monthComboStart.indexOf(monthComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartMonth(monthComboStartTxt);

				String yearComboStartTxt = settingsBean.getStartyy() + "";
				yearComboStart.select(yearComboStart.indexOf(yearComboStartTxt.trim()));
				dataDownloadOptionsBean.setStartYear(yearComboStartTxt);
			}
		});

		/* Second block */
		formLayout = new GridLayout();
		formLayout.numColumns = 4;
		dateSelection.setLayout(formLayout);

		gridData = new GridData(GridData.BEGINNING);
		gridData.horizontalSpan = 2;
		dateSelection.setLayoutData(gridData);

		// Items are zero-padded two-digit strings. Every default and listener pads values the same
		// way so that indexOf can find them.
		dayComboStart.setItems(new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" });
		// Populate current date by default
		String dayComboStartTxt = DataDownloadHelpers.getCurrentDay() + "";
		if(dayComboStartTxt.trim().length() == 1) {
			dayComboStartTxt = "0" + dayComboStartTxt;
		}
		dayComboStart.select(dayComboStart.indexOf(dayComboStartTxt.trim()));
		dataDownloadOptionsBean.setStartDay(dayComboStartTxt);

		dayComboStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// A user pick copies the combo text verbatim, so after any user choice the bean
				// holds the padded form.
				dataDownloadOptionsBean.setStartDay(dayComboStart.getText());
			}
		});

		monthComboStart.setItems(new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" });
		String monthComboStartTxt = DataDownloadHelpers.getCurrentMonth() + "";
		if(monthComboStartTxt.trim().length() == 1) {
			monthComboStartTxt = "0" + monthComboStartTxt;
		}
		monthComboStart.select(monthComboStart.indexOf(monthComboStartTxt.trim()));
		dataDownloadOptionsBean.setStartMonth(monthComboStartTxt);

		monthComboStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setStartMonth(monthComboStart.getText());
			}
		});

		yearComboStart.setItems(new String[] { "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015" });
		String yearComboStartTxt = DataDownloadHelpers.getCurrentYear() + "";
		yearComboStart.select(yearComboStart.indexOf(yearComboStartTxt.trim()));
		dataDownloadOptionsBean.setStartYear(yearComboStartTxt);

		yearComboStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setStartYear(yearComboStart.getText());
			}
		});

		dayComboEnd.setItems(new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
				"20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" });
		// The end date also defaults to today, so the form opens with a one-day range.
		String dayComboEndTxt = DataDownloadHelpers.getCurrentDay() + "";
		if(dayComboEndTxt.trim().length() == 1) {
			dayComboEndTxt = "0" + dayComboEndTxt;
		}
		dayComboEnd.select(dayComboEnd.indexOf(dayComboEndTxt.trim()));
		dataDownloadOptionsBean.setEndDay(dayComboEndTxt);

		dayComboEnd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setEndDay(dayComboEnd.getText());
			}
		});

		monthComboEnd.setItems(new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" });
		String monthComboEndTxt = DataDownloadHelpers.getCurrentMonth() + "";
		if(monthComboEndTxt.trim().length() == 1) {
			monthComboEndTxt = "0" + monthComboEndTxt;
		}
		monthComboEnd.select(monthComboEnd.indexOf(monthComboEndTxt.trim()));
		dataDownloadOptionsBean.setEndMonth(monthComboEndTxt);

		monthComboEnd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setEndMonth(monthComboEnd.getText());
			}
		});

		yearComboEnd.setItems(new String[] { "2007", "2008", "2009", "2010", "2011", "2012", "2013", "2014", "2015" });
		String yearComboEndTxt = DataDownloadHelpers.getCurrentYear() + "";
		yearComboEnd.select(yearComboEnd.indexOf(yearComboEndTxt.trim()));
		dataDownloadOptionsBean.setEndYear(yearComboEndTxt);

		yearComboEnd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setEndYear(yearComboEnd.getText());
			}
		});

		/* Third block */
		formLayout = new GridLayout();
		formLayout.numColumns = 2;
		fileUnzipOption.setLayout(formLayout);

		gridData = new GridData(GridData.BEGINNING);
		gridData.horizontalSpan = 2;
		fileUnzipOption.setLayoutData(gridData);

		dntUnzipBtn.setSelection(true);
		// As with EOD, the bean is set by hand because the preselected radio fires no event.
		dataDownloadOptionsBean.setUnzipOption(DataDownloadConstants.DONOTUNZIP);
		dntUnzipBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Without unzipping there is nothing to group, so grouping is forced back to Do
				// not group. Setting a radio in code does not clear its siblings, hence the
				// explicit false on the other two.
				dataDownloadOptionsBean.setUnzipOption(DataDownloadConstants.DONOTUNZIP);
				dntGrpBtn.setSelection(true);
				grpByYearBtn.setSelection(false);
				grpByYearandMthBtn.setSelection(false);
				dataDownloadOptionsBean.setGroupingOption(DataDownloadConstants.DONOTGROUP);
			}
		});

		unzipBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Choosing unzip leaves the grouping choice untouched.
				dataDownloadOptionsBean.setUnzipOption(DataDownloadConstants.UNZIP);
			}
		});

		/* Fourth block */
		formLayout = new GridLayout();
		formLayout.numColumns = 2;
		fileArrangementOption.setLayout(formLayout);

		gridData = new GridData(GridData.BEGINNING);
		gridData.horizontalSpan = 3;
		fileArrangementOption.setLayoutData(gridData);

		dntGrpBtn.setSelection(true);
		dataDownloadOptionsBean.setGroupingOption(DataDownloadConstants.DONOTGROUP);
		dntGrpBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setGroupingOption(DataDownloadConstants.DONOTGROUP);
			}
		});

		grpByYearBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Any grouping needs unzipped files, so it forces the unzip radio and the bean's
				// unzip option on, clearing the other radio by hand.
				dataDownloadOptionsBean.setGroupingOption(DataDownloadConstants.GROUPBYYEAR);
				unzipBtn.setSelection(true);
				dntUnzipBtn.setSelection(false);
				dataDownloadOptionsBean.setUnzipOption(DataDownloadConstants.UNZIP);
			}
		});

		grpByYearandMthBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				dataDownloadOptionsBean.setGroupingOption(DataDownloadConstants.GROUPBYYEARANDMONTH);
				unzipBtn.setSelection(true);
				dntUnzipBtn.setSelection(false);
				dataDownloadOptionsBean.setUnzipOption(DataDownloadConstants.UNZIP);
			}
		});

		/* Fifth block */
		formLayout = new GridLayout();
		formLayout.numColumns = 1;
		downloadDirectoryOption.setLayout(formLayout);

		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.horizontalSpan = 1;
		downloadDirectoryOption.setLayoutData(gridData);

		// The bean's directory must match the label text shown above; the two are set separately.
		dataDownloadOptionsBean.setDownloadDirectory("C:\\bhavyait\\bsedata\\");

		// Created here and handed to each download thread through getTask.
		final ProgressIndicator indicator = new ProgressIndicator(parent);

		final Button downloadBtn = new Button(parent, SWT.LEFT_TO_RIGHT);
		downloadBtn.setText("Download");
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		gridData.horizontalSpan = 1;
		downloadBtn.setLayoutData(gridData);
		downloadBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Each click starts with an empty console, so only this run's output is visible.
				Activator.getDefault().getMessageConsole().clearConsole();

				// Disabled at once so a second click cannot start another validation. It is
				// re-enabled here only on the failure path; on success it stays disabled and is
				// handed to the download thread.
				downloadBtn.setText("Validating ...");
				downloadBtn.setEnabled(false);

				if (DataDownloadHelpers.checkDates(dataDownloadOptionsBean)){
					// Sync the radio buttons with the option decided by the helper
					String option = DataDownloadHelpers.checkOptionSetting(dataDownloadOptionsBean);
					// The helper may return a different option than the one the user chose, and
					// both the radios and the bean are updated to match it. A value that is
					// neither EOD nor HIST leaves them unchanged.
					if(option.equals(DataDownloadConstants.EOD)){
						eodBtn.setSelection(true);
						histBtn.setSelection(false);
						dataDownloadOptionsBean.setDownloadOption(DataDownloadConstants.EOD);
					}
					if(option.equals(DataDownloadConstants.HIST)){
						histBtn.setSelection(true);
						eodBtn.setSelection(false);
						dataDownloadOptionsBean.setDownloadOption(DataDownloadConstants.HIST);
					}
					downloadBtn.setText("Downloading ...");
					downloadBtn.setEnabled(false);
					// The download runs on a new thread, so this handler returns at once and the
					// window stays responsive.
					getTask(downloadBtn, indicator).start();
				} else {
					// This handler already runs on the UI thread, but the output and the
					// re-enabling are queued with asyncExec, so they run after it returns.
					DownloadFormView.this.parentDisplay.asyncExec(new Runnable() {
						@Override
						public void run() {
							msgStream.println("##########################################################");
							msgStream.println("Validation failed");
							msgStream.println("##########################################################");
							msgStream.println("Start date should be less than or equal to end date.");
							msgStream.println("End date should be less than or equal to current date.");
							msgStream.println("##########################################################");
							downloadBtn.setText("Download");
							downloadBtn.setEnabled(true);
						}
					});

				}
			}
		});
	}

	/**
	 * Returns an unstarted thread, so the caller must call start. The thread reads the static bean
	 * and stream when it runs, not when it is created.
	 */
	public Thread getTask(final Button dwnldBtn, final ProgressIndicator ind) {
		return new Thread() {
			@Override
			public void run() {
				msgStream.println("##########################################################");
				msgStream.println("Starting download");
				msgStream.println("##########################################################");

				// The settings are fetched on the worker thread, just before the download call.
				BseDownLoadSettingsBean settingsBean = DataDownloadHelpers.getSettingsBean();

				// Start download
				DataDownloader.startDownload(dataDownloadOptionsBean, msgStream, settingsBean, dwnldBtn, DownloadFormView.this.parentDisplay, ind);

				// Printed once startDownload returns. If that call throws, the thread ends without
				// printing this.
				msgStream.println("##########################################################");
				msgStream.println("Completed download");
				msgStream.println("##########################################################");
			}
		};
	}

}
