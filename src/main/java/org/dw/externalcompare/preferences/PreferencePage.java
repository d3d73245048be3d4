/*
 * Preference page for the two plugin settings. A file field holds the path to the external
 * comparer executable, and a checkbox holds the auto-run flag. Each field editor loads and saves
 * its value under the key from PreferenceConstants.
 */
package org.dw.externalcompare.preferences;

import org.dw.externalcompare.Activator;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public PreferencePage() {
		super(GRID);
		// Binds the page to the plugin's own store, which is the same store that ComparerRunnable
		// and OpenExternalComparerHandler read.
		setPreferenceStore(Activator.getPlugin().getPreferenceStore());
		setDescription("Preferences for the external compare plugin.");
	}

	/**
	 * Creates the field editors.
	 */
	@Override
	public void createFieldEditors() {

		// Compare Editor
		addField(new FileFieldEditor(
				PreferenceConstants.P_COMPARE_EDITOR,
				"&Compare Editor:",
				getFieldEditorParent()));

		// auto run comparer
		addField(new BooleanFieldEditor(
				PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR,
				"&Run compare automatically",
				getFieldEditorParent()));
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
	}
}
