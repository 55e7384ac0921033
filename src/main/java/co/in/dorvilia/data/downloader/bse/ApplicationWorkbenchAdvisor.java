package co.in.dorvilia.data.downloader.bse;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and
 * specifies the perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * The first window opens in this perspective, so it must equal the id the perspective is
	 * registered under.
	 */
	private static final String PERSPECTIVE_ID = "co.in.dorvilia.data.downloader.bse.perspective";

	/**
	 * Each new workbench window gets its own advisor built from its configurer.
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return PERSPECTIVE_ID;
	}
	

}
