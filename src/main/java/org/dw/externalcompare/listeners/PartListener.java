/*
 * Watches the parts of one workbench window and passes a part to OpenExternalComparerHandler when
 * it opens or its input changes. The handler starts the external comparer only for compare
 * editors, and only while auto-run is enabled. All other part events are ignored.
 */
package org.dw.externalcompare.listeners;

import org.dw.externalcompare.Activator;
import org.dw.externalcompare.NoCompareEditorException;
import org.dw.externalcompare.handlers.OpenExternalComparerHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public class PartListener implements IPartListener2 {

	public PartListener() {
		Activator.logger.logLine("PartListener()");
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		Activator.logger.logLine("PartListener.partOpened(): " + partRef.getId());
		execute(partRef);
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// Checks again on input change, so a compare editor that is reused for new input starts
		// the comparer again.
		execute(partRef);
	}

	/**
	 * Checks if the partRef is a Compare Editor and launches it.
	 * 
	 * @param partRef
	 */
	private void execute(final IWorkbenchPartReference partRef) {
		// A NoCompareEditorException is swallowed, so a part that yields no editor opens no
		// dialog. Any other exception from the handler is shown to the user in an information
		// dialog.
		try {
			new OpenExternalComparerHandler().execute(partRef);
		} catch (NoCompareEditorException ncee) {
		} catch (Exception e) {
			MessageDialog.openInformation(
					PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					Activator.PLUGIN_DISPLAY_NAME,
					e.getMessage());
		}
	}
}
