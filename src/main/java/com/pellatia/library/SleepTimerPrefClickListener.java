/*
 * Handles a click on the sleep timer checkbox in the preferences. When the box is checked, it
 * opens a dialog prefilled with the stored timer value and makes the preferences activity the
 * dialog's status callback. When the box is unchecked, it shows a toast, makes the preferences
 * activity the audio service's primary listener, and broadcasts actionTimerCancel.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.StatusCallback;

final class SleepTimerPrefClickListener implements Preference.OnPreferenceClickListener
{
	private PreferencesUI preferencesUi;

	SleepTimerPrefClickListener(PreferencesUI preferencesUi)
	{
		this.preferencesUi = preferencesUi;
	}
	
	@SuppressWarnings( "deprecation" )
	public boolean onPreferenceClick(Preference preference)
	{
		CheckBoxPreference timerPref = (CheckBoxPreference)(((PreferenceScreen)preferencesUi.getPreferenceManager().findPreference( "prefMain" ))).findPreference( preferencesUi.getString( R.string.prefKeyTimer ));
		if( timerPref.isChecked() )
		{
			// Show Dialog to update Timer Value
			BrowseState browse = new BrowseState( 5, this.preferencesUi);
			browse.setStatusCallback(this.preferencesUi);
			browse.setShowCancel(true);
			// Read current timer setting from preferences and set it to show as default timer value in dialog
			browse.setLastUrl(this.preferencesUi.prefs.getString( "prefKeySleepTimer", "10" ) );
			browse.showUrlDialog(R.string.sptTimer, R.string.strTimerTurnOn, this.preferencesUi.getString( R.string.sptSleepTimer ), 2);
			// The box is set back to unchecked as soon as the dialog is shown.
			timerPref.setChecked(false);
		}
		else
		{
			Toast.makeText(this.preferencesUi, R.string.strTimerTurnOffMsg, Toast.LENGTH_SHORT).show();
			AudioService.setPrimaryListener(this.preferencesUi);
			Intent timerIntent = new Intent(AudioService.actionTimerCancel);
			timerIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			preferencesUi.sendBroadcast(timerIntent);
		}
		return false;
	}
}
