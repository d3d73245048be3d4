package org.dw.externalcompare.handlers;

import org.dw.externalcompare.Activator;
import org.dw.externalcompare.NoCompareEditorException;
import org.dw.externalcompare.preferences.PreferenceConstants;
import org.dw.externalcompare.runnables.WaitForEditorInitializationAndLaunchExternalEditorRunnable;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to be used by menu.
 * 
 */
public class OpenExternalComparerHandler extends AbstractHandler {

	/**
	 * Menu entry. It uses the active editor and shows any failure in an information dialog.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		try {
			launchCompareEditor();
		} catch (final NoCompareEditorException ncee) {
			// Display info for the user
			MessageDialog.openInformation(
					PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					Activator.PLUGIN_DISPLAY_NAME,
					ncee.getMessage() + "\n\n" + "Before you can open an external compare editor, "
							+ "you must start the compare with the eclipse internal compare " + "editor.");
		} catch (final Exception e) {
			// Any other failure, such as an unset comparer, is shown with its own message.
			MessageDialog.openInformation(
					PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
					Activator.PLUGIN_DISPLAY_NAME,
					e.getMessage());
		}

		return null;
	}

	/**
	 * Checks if the partRef is a Compare Editor and launches it.
	 * 
	 * @param partRef
	 * @throws Exception
	 */
	public void execute(final IWorkbenchPartReference partRef) throws Exception {
		// Called by PartListener for every opened or input-changed part. It acts only when auto
		// run is enabled and the part id is the compare editor's.
		Activator.logger.logLine("OpenExternalComparerHandler.execute(IWorkbenchPartReference partRef): " + partRef.getId());

		boolean autoRunCompareEditor = Activator.getPlugin().getPreferenceStore().getBoolean(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR);
		Activator.logger.logLine("autoRunCompareEditor: " + autoRunCompareEditor);

		if (autoRunCompareEditor && partRef.getId().equals("org.eclipse.compare.CompareEditor")) {
			// getPart(true) restores the part if needed, so a lazily created editor is
			// instantiated here.
			final IEditorPart editorPart = (IEditorPart) partRef.getPart(true);

			if (editorPart != null) {
				launchCompareEditor(editorPart);
			} else {
				final String message = "No Workbench part";
				Activator.logger.logLine(message);
				throw new NoCompareEditorException(message);
			}
		}
	}

	/**
	 * Tries to find the compare editor. Launches the compare editor, if found.
	 * 
	 * @throws Exception
	 */
	private void launchCompareEditor() throws Exception {
		final IEditorPart editorPart;
		try {
			// The active editor is taken as is. Whether it is a compare editor is only checked
			// when the runnable casts its input.
			editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();

			if (editorPart == null) {
				throw new NoCompareEditorException();
			}
		} catch (NoCompareEditorException ncee) {
			// Replaces the empty message so the dialog in execute(ExecutionEvent) has text to
			// show.
			throw new NoCompareEditorException("There is no open compare editor.");
		}
		launchCompareEditor(editorPart);
	}

	/**
	 * Launches the external compare editor for the given editor in a new thread.
	 * 
	 * @param editorPart
	 *            The editor.
	 */
	private void launchCompareEditor(final IEditorPart editorPart) throws Exception {
		Activator.logger.logLine("OpenExternalComparerHandler.launchCompareEditor()");

		// Get newly opened compare editor content when editor initialization is finished
		final Thread t = new Thread(new WaitForEditorInitializationAndLaunchExternalEditorRunnable(editorPart));
		// The runnable is built on the caller's thread, so a non-compare input fails before the
		// thread starts. Polling then runs off the UI thread.
		t.start();
	}

}
