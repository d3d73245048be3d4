/*
 * Registers a new PartListener on the part service of each window opened after startup, so compare
 * editors in later windows are also detected. Activator.earlyStartup covers the windows already
 * open. The other window events are only logged.
 */
package org.dw.externalcompare.listeners;

import org.dw.externalcompare.Activator;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class WindowListener implements IWindowListener {

	public WindowListener() {
		Activator.logger.logLine("WindowListener()");
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {
		Activator.logger.logLine("WindowListener.windowActivated()");
	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {
		Activator.logger.logLine("WindowListener.windowDeactivated()");
	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
		Activator.logger.logLine("WindowListener.windowClosed()");
	}

	@Override
	public void windowOpened(IWorkbenchWindow window) {
		// Add a PartListener for future parts/views.
		Activator.logger.logLine("WindowListener.windowOpened(): Adding PartListener");
		// No reference to the listener is kept; it stays registered with the window's part
		// service.
		window.getPartService().addPartListener(new PartListener());
	}
}
