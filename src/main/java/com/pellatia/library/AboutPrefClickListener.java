/*
 * Handles a click on the About preference by opening the shared about dialog over the preferences
 * screen, passing the app version string stored in its preferences.
 */
package com.pellatia.library;

import android.preference.Preference;

import com.pellatia.utils.QuickAction;

final class AboutPrefClickListener implements Preference.OnPreferenceClickListener
{
	private PreferencesUI preferences;

	AboutPrefClickListener(PreferencesUI preferences)
	{
		this.preferences = preferences;
	}
	public boolean onPreferenceClick(Preference preference)
	{
		this.preferences.getPreferenceManager().findPreference( "prefMain" );
		
	    QuickAction.showAboutDialog(this.preferences, this.preferences.prefs.getString( "prefAppVersionStr", ""));
		// Returning true reports the click as handled.
		return true;
	}
}
