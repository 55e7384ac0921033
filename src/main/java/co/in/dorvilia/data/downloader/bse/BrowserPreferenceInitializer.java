/*
 * Registers the default value of the "homePage" preference in the plugin's preference store, got
 * from the activator, so a read with no stored value gets it.
 */
package co.in.dorvilia.data.downloader.bse;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class BrowserPreferenceInitializer extends AbstractPreferenceInitializer {
    public void initializeDefaultPreferences() {
        Preferences prefs = Activator.getDefault().getPluginPreferences();

        //set the default home page
        prefs.setDefault("homePage", "http://www.homepage.example/downloader");
    }

}
