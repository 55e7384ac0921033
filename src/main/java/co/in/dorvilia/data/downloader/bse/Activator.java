package co.in.dorvilia.data.downloader.bse;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and owns the one console that the form and
 * the downloader write to.
 */
public class Activator extends AbstractUIPlugin {

	// The shared instance
	private static Activator plugin;

	private MessageConsole messageConsole;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Created on first use and added to the console manager, so the console view shows it.
	 */
	public synchronized MessageConsole getMessageConsole() {
		if (messageConsole == null) {
			messageConsole = new MessageConsole("BSE Data Downloader", null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { messageConsole });
		}
		return messageConsole;
	}

	/**
	 * @return a new stream of the console
	 */
	public MessageConsoleStream getMessageConsoleStream() {
		return getMessageConsole().newMessageStream();
	}

}
