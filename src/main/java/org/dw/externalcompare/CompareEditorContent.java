/*
 * Holds the display names and texts of the left and right sides of a compare editor as four
 * independent strings; no value is checked or derived, and each stays null until its setter is
 * called.
 */
package org.dw.externalcompare;

/**
 * The names and texts of the two sides of a compare editor.
 */
public class CompareEditorContent {

	private String leftName;
	private String rightName;
	private String leftContent;
	private String rightContent;

	public String getLeftName() {
		return leftName;
	}

	public void setLeftName(String leftName) {
		this.leftName = leftName;
	}

	public String getRightName() {
		return rightName;
	}

	public void setRightName(String rightName) {
		this.rightName = rightName;
	}

	public String getLeftContent() {
		return leftContent;
	}

	public void setLeftContent(String leftContent) {
		this.leftContent = leftContent;
	}

	public String getRightContent() {
		return rightContent;
	}

	public void setRightContent(String rightContent) {
		this.rightContent = rightContent;
	}
}
