/*
 * Sets the default preference values: an empty comparer path and auto-run enabled.
 */
package org.dw.externalcompare.preferences;

import org.dw.externalcompare.Activator;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * @see AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Reaches the store through the Activator's static instance, which start() sets, so the
		// plugin must already be started.
		final IPreferenceStore store = Activator.getPlugin().getPreferenceStore();
		store.setDefault(PreferenceConstants.P_COMPARE_EDITOR, "");
		// With auto-run on by default, compare editors are handed to the external comparer without
		// using the menu.
		store.setDefault(PreferenceConstants.P_AUTO_RUN_COMPARE_EDITOR, true);
	}

}
