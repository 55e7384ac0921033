/*
 * Lays out a fixed perspective. The editor area is hidden and a center folder takes its place,
 * then left, bottom and right folders are split off the center to hold the download form, a
 * browser view and the console.
 */
package co.in.dorvilia.data.downloader.bse;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

public class Perspective implements IPerspectiveFactory {

	public final static String ID = "co.in.dorvilia.data.downloader.bse.perspective";

	public static final String EDITOR_AREA = "center";


	public Perspective() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);

		// The left folder takes 21% of the center's width. The bottom ratio of 0.79 keeps 79% of
		// the height above the console, and the right ratio of 0.8 leaves 20% for the browser.
		layout.createPlaceholderFolder(Perspective.EDITOR_AREA, IPageLayout.LEFT, 1.0f, IPageLayout.ID_EDITOR_AREA);

		//left - datadownload
		layout.createPlaceholderFolder("left", IPageLayout.LEFT, 0.21f, Perspective.EDITOR_AREA);

		//bottom - console
		layout.createPlaceholderFolder("bottom", IPageLayout.BOTTOM, 0.79f, Perspective.EDITOR_AREA);

		//right - web browse
		layout.createPlaceholderFolder("right", IPageLayout.RIGHT, 0.8f, Perspective.EDITOR_AREA);

		layout.addView(
				DownloadFormView.VIEW_ID,
				IPageLayout.LEFT,
				100f,
				"left");

		layout.addView(
				"co.in.dorvilia.data.downloader.bse.webbrowserview",
				IPageLayout.LEFT,
				100f,
				"right");

		layout.addView(IConsoleConstants.ID_CONSOLE_VIEW,
				IPageLayout.LEFT,
				100f,
				"bottom");
	}

}
