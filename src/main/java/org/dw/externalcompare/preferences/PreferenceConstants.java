/*
 * Keys for the comparer path and the auto-run flag in the plugin's preference store.
 */
package org.dw.externalcompare.preferences;

public class PreferenceConstants {

	public static final String P_COMPARE_EDITOR = "compareEditor";
	public static final String P_AUTO_RUN_COMPARE_EDITOR = "autoRunCompareEditor";
}
