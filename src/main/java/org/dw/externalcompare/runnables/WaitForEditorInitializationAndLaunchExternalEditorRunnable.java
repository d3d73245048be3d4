package org.dw.externalcompare.runnables;

import org.dw.externalcompare.Activator;
import org.dw.externalcompare.CompareEditorContent;
import org.dw.externalcompare.NoCompareEditorException;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

/**
 * Polls the compare editor input until its result and both documents are available, then runs the
 * external comparer on this thread.
 */
public class WaitForEditorInitializationAndLaunchExternalEditorRunnable implements Runnable {

	/**
	 * Stores a reference to the input of the compare editor.
	 */
	private final CompareEditorInput compareEditorInput;
	private Exception exception;

	public WaitForEditorInitializationAndLaunchExternalEditorRunnable(IEditorPart editorPart) throws Exception {
		exception = null;

		try {
			// A failed cast means the editor is not a compare editor. It is reported as
			// NoCompareEditorException so callers can handle it apart from other errors.
			compareEditorInput = (CompareEditorInput) editorPart.getEditorInput();
		} catch (Exception e) {
			// if we get an exception here, the ExternalComparer is not able to access a compare editor
			// use NoCompareEditorException instead of Exception to communicate this
			throw new NoCompareEditorException("Unknown or no compare editor.");
		}
	}

	public void run() {
		Activator.logger.logLine("WaitForEditorInitializationAndLaunchExternalEditorRunnable.run(): Start");
		// Polling every 100 ms for 30 s gives at most 300 attempts.
		int timeout = 30 * 1000; // ms
		int interval = 100; // ms

		int runTime = 0;
		CompareEditorContent compareEditorContent = null;

		// NoCompareEditorException means the result is not ready yet and the loop retries. Any
		// other exception is recorded in exception.
		while (runTime < timeout) {
			try {
				// try to get the compareEditorContent
				compareEditorContent = getCompareEditorContent(compareEditorInput);

				// if getCompareEditorContent() returns without exception, then we are done
				break;

			} catch (NoCompareEditorException nc) {
				// ignore all NoCompareEditorException
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					Activator.logger.logLine("WaitForEditorInitializationAndLaunchExternalEditorRunnable.run(): "
							+ ie.getMessage());
					exception = ie;
				}
			} catch (Exception e) {
				exception = e;

				Activator.logger.logLine("WaitForEditorInitializationAndLaunchExternalEditorRunnable.run(): "
						+ "Exception from getCompareEditorContent(): " + e.getMessage());
			}

			// runTime counts intervals, not time spent in getCompareEditorContent, so the real
			// wait can exceed 30 s.
			runTime += interval;
		}

		// launch ExternalCompare editor with compareEditorContents
		try {
			launchExternalEditor(compareEditorContent);
		} catch (Exception e) {
			exception = e;

			Activator.logger.logLine("WaitForEditorInitializationAndLaunchExternalEditorRunnable.run(): "
					+ "Exception from launchExternalEditor(): " + e.getMessage());
		}

		Activator.logger.logLine("WaitForEditorInitializationAndLaunchExternalEditorRunnable.run(): End");
	}

	/**
	 * Rethrows the last recorded failure; later failures overwrite earlier ones.
	 */
	public void getException() throws Exception {
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Extracts the compare editors content.
	 * 
	 * @param compareEditorInput
	 * @return The extracted compare content.
	 * @throws NoCompareEditorException
	 * @throws Exception
	 */
	private CompareEditorContent getCompareEditorContent(final CompareEditorInput compareEditorInput)
			throws NoCompareEditorException, Exception {

		// Each null check throws NoCompareEditorException, so the poll loop treats a partly
		// initialized editor as not ready and retries.
		if (compareEditorInput == null) {
			throw new NoCompareEditorException("No CompareEditorInput");
		}

		// A result that is not an ICompareInput raises ClassCastException, which the poll loop
		// records rather than retries.
		final ICompareInput compareResult = (ICompareInput) compareEditorInput.getCompareResult();
		if (compareResult == null) {
			throw new NoCompareEditorException("No ICompareInput");
		}

		final ITypedElement left = compareResult.getLeft();
		if (left == null) {
			throw new NoCompareEditorException("No left ITypedElement");
		}

		final ITypedElement right = compareResult.getRight();
		if (right == null) {
			throw new NoCompareEditorException("No right ITypedElement");
		}

		final IDocument leftDoc = CompareUI.getDocument(left);
		if (leftDoc == null) {
			throw new NoCompareEditorException("No left IDocument");
		}

		final IDocument rightDoc = CompareUI.getDocument(right);
		if (rightDoc == null) {
			throw new NoCompareEditorException("No right IDocument");
		}

		final CompareEditorContent compareEditorContent = new CompareEditorContent();
		compareEditorContent.setLeftContent(leftDoc.get());
		compareEditorContent.setRightContent(rightDoc.get());
		// The element names become the prefixes of the temp file names in ComparerRunnable.
		compareEditorContent.setLeftName(left.getName());
		compareEditorContent.setRightName(right.getName());

		return compareEditorContent;
	}

	/**
	 * Launches the external compare editor.
	 * 
	 * @param compareEditorContent
	 *            Values to be compared.
	 * @throws Exception
	 */
	private void launchExternalEditor(final CompareEditorContent compareEditorContent) throws Exception {
		// run() is called directly, so this thread waits for the external tool to exit.
		ComparerRunnable cr = new ComparerRunnable(compareEditorContent);
		cr.run();
		cr.getException();
	}
}
