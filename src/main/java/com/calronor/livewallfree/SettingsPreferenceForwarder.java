/*
 * Passes a preference's change callback to the settings activity and returns its
 * acceptPreferenceChange result, which decides whether the new value is saved.
 */
package com.calronor.livewallfree;

import android.preference.Preference;

class SettingsPreferenceForwarder implements
		Preference.OnPreferenceChangeListener {
	final RippleWallSettings settings;

	SettingsPreferenceForwarder(RippleWallSettings rws) {
		settings = rws;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return settings.acceptPreferenceChange(preference, newValue);
	}
}
