/*
 * Checked exception for when no usable compare editor is found; PartListener ignores it, while the
 * menu handler shows its message to the user.
 */
package org.dw.externalcompare;

public class NoCompareEditorException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoCompareEditorException() {
	}

	public NoCompareEditorException(String message) {
		super(message);
	}

	public NoCompareEditorException(Throwable cause) {
		super(cause);
	}
}
