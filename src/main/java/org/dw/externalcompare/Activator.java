package org.dw.externalcompare;

import org.dw.externalcompare.listeners.PartListener;
import org.dw.externalcompare.listeners.WindowListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin entry point. As an IStartup it also attaches part listeners in earlyStartup, so compare
 * editors are watched without the user opening any plugin UI.
 */
public class Activator extends AbstractUIPlugin implements IStartup {

	/**
	 * Constants.
	 */
	public static final String PLUGIN_ID = "org.dw.externalcompare";
	public static final String PLUGIN_DISPLAY_NAME = "ExternalCompare Plugin";

	// Logger. It is created first so that the other classes can also use it
	// to log.
	public final static Logger logger = new Logger();

	/**
	 * Instance of this class.
	 */
	private static Activator plugin;

	/**
	 * Constructor.
	 */
	public Activator() {
		logger.logLine("Activator()");
	}

	/**
	 * This method gets called during eclipse startup.
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	@Override
	public void earlyStartup() {
		logger.logLine("Activator.earlyStartup()");
		/**
		 * Look for existing workbench windows that may already be open and then
		 * register partListeners with them.
		 */
		if (PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			// Windows already open at startup never fire windowOpened, so each of them gets its
			// own PartListener here.
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				logger.logLine("Activator.earlyStartup(): Adding PartListener");
				window.getPartService().addPartListener(new PartListener());
			}
		}

		// Listen to new windows that may be opened.
		logger.logLine("Activator.earlyStartup(): Adding WindowListener");
		// Windows opened later get their PartListener from WindowListener.windowOpened.
		PlatformUI.getWorkbench().addWindowListener(new WindowListener());
	}

	/**
	 * OSGi will call this method during startup.
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		logger.logLine("Activator.start()");
		super.start(context);
		plugin = this;
	}

	/**
	 * OSGi will call this method during shutdown.
	 * 
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		logger.logLine("Activator.stop()");
		// Cleared before super.stop, so getPlugin() returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return A plugin instance.
	 */
	public static Activator getPlugin() {
		// Null before start() and after stop().
		return plugin;
	}
}
