/*
 * Reacts to the lock screen checkbox in the preferences by telling the audio service to register
 * or unregister its lock screen. In both cases the preferences activity first becomes the
 * service's primary listener. The request goes out as a broadcast that only dynamically registered
 * receivers get.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.StatusCallback;

final class LockScreenPrefClickListener implements Preference.OnPreferenceClickListener
{
	private PreferencesUI preferencesUi;

	LockScreenPrefClickListener(PreferencesUI preferencesUi)
	{
		this.preferencesUi = preferencesUi;
	}
	
	@SuppressWarnings( "deprecation" )
	public boolean onPreferenceClick(Preference preference)
	{
		// Looks the checkbox up through the main preference screen by its string-resource key and
		// branches on its current checked state.
		if( !((CheckBoxPreference)(((PreferenceScreen)preferencesUi.getPreferenceManager().findPreference( "prefMain" ))).findPreference( preferencesUi.getString( R.string.prefKeyLockScreen ))).isChecked() )
		{
			// Turn off the lock screen
			AudioService.setPrimaryListener(this.preferencesUi);
			Intent lsIntent = new Intent(AudioService.actionLockScreenUnregister );
			lsIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			preferencesUi.sendBroadcast(lsIntent);
		}
		else
		{
			AudioService.setPrimaryListener(this.preferencesUi);
			Intent lsIntent = new Intent(AudioService.actionLockScreenRegister );
			lsIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			preferencesUi.sendBroadcast(lsIntent);
		}
		// Returning false reports the click as not handled.
		return false;
	}
}
