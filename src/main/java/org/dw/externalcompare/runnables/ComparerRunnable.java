/*
 * Runs the external comparer on the two sides of a compare. The constructor reads and checks the
 * comparer path from the preferences, then writes both contents to temporary files. run() starts
 * the comparer with the two file paths, waits for it to exit and deletes the files. run() stores
 * any failure instead of throwing it, so a caller calls getException() afterwards to rethrow it.
 */
package org.dw.externalcompare.runnables;

import java.io.File;

import org.dw.externalcompare.Activator;
import org.dw.externalcompare.CompareEditorContent;
import org.dw.externalcompare.FileUtils;
import org.dw.externalcompare.preferences.PreferenceConstants;

public class ComparerRunnable implements Runnable {

	private File leftFile;
	private File rightFile;
	private String comparer;
	private Exception exception;

	public ComparerRunnable(CompareEditorContent compareEditorContent) throws Exception {
		leftFile = null;
		rightFile = null;

		comparer = null;
		exception = null;

		// Throws before any file is written if the path is unset or names no existing file.
		comparer = getComparer();

		// For example, left name A.java at time 123 gives tmpdir/A.java_123L and
		// tmpdir/A.java_123R for the right side, so the shared time and the L/R suffix keep the
		// two files apart even when the names are equal.
		long currentTime = System.currentTimeMillis();
		leftFile = new File(
				FileUtils.getTempPath() + File.separator + compareEditorContent.getLeftName() + "_" + currentTime
						+ "L");
		rightFile = new File(
				FileUtils.getTempPath() + File.separator + compareEditorContent.getRightName() + "_" + currentTime
						+ "R");
		FileUtils.writeFile(leftFile, compareEditorContent.getLeftContent());
		FileUtils.writeFile(rightFile, compareEditorContent.getRightContent());
	}

	public void run() {
		try {
			String commandLineAsArray[] = {
					comparer,
					leftFile.getAbsoluteFile().toString(),
					rightFile.getAbsoluteFile().toString() };

			Process p = Runtime.getRuntime().exec(commandLineAsArray);
			// Blocks until the comparer exits, so the files are deleted only after it is done with
			// them.
			p.waitFor();

			// clean up the temporarely files
			rightFile.delete();
			leftFile.delete();
		} catch (Exception e) {
			exception = e;
		}
	}

	/**
	 * Rethrows the exception recorded by run(), or returns normally if there was none.
	 */
	public void getException() throws Exception {
		if (exception != null) {
			throw exception;
		}
	}

	/**
	 * Reads the compare editor from the preferences and checks that it exists.
	 * 
	 * @return The comparer
	 * @throws Exception
	 */
	private String getComparer() throws Exception {
		// get comparer from preference page
		comparer = Activator.getPlugin().getPreferenceStore().getString(PreferenceConstants.P_COMPARE_EDITOR);

		if (comparer.equals("")) {
			throw new Exception("Please set the compare editor in the eclipse preferences.");
		} else if (!(new File(comparer)).exists()) {
			throw new Exception("Compare editor \"" + comparer
					+ "\" does not exist. Please set the compare editor in the eclipse preferences.");
		}
		return comparer;
	}

}
