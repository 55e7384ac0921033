package co.in.dorvilia.data.downloader.bse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Web browser view. It opens the homePage preference: the value the user stored, else the default
 * that BrowserPreferenceInitializer sets.
 */
public class WebBrowserView extends ViewPart {

	private Browser browser;

	public WebBrowserView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		browser.setUrl(Activator.getDefault().getPluginPreferences().getString("homePage"));
	}

	@Override
	public void setFocus() {
		browser.setFocus();
	}

}
