/*
 * Reacts to a click on the gapless checkbox. When checked, the crossfade list is disabled and the
 * settings sent are gapless 1 with zero crossfade. When unchecked, the crossfade list is
 * re-enabled and gapless is set to 0, while the crossfade length comes from the stored preference,
 * which defaults to "3". A stored value of 0 turns gapless back on, the same mapping
 * CrossfadeChangeListener uses.
 */
package com.pellatia.library;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pellatia.utils.PlaybackSettings;

final class GaplessPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	private PreferencesUI preferencesUi;
	
	GaplessPreferenceClickListener(PreferencesUI preferencesUi)
	{
		this.preferencesUi = preferencesUi;
	}
    
	public final boolean onPreferenceClick(Preference preference)
    {
		final PreferenceScreen prefScreen = (PreferenceScreen) preferencesUi.getPreferenceManager().findPreference("prefMain");
		final CheckBoxPreference checkboxGapless = (CheckBoxPreference) prefScreen.findPreference("prefKeyGaplessPlayback");
		final ListPreference crossfadingDuration = (ListPreference) prefScreen.findPreference("prefKeyCrossfadingDuration");		
		PlaybackSettings playbackSettings = new PlaybackSettings();
		// For a CheckBoxPreference, the click toggles the checked state before this listener runs,
		// so isChecked gives the new state.
		if (checkboxGapless.isChecked())
		{
			//Disable the Crossfading Duration ListPreference if gapless is enabled
			crossfadingDuration.setEnabled(false);
			playbackSettings.gaplessPlayback = 1;
			playbackSettings.CrossFadeSecond = 0;	
		}
		else
		{
			//Enable the Crossfading Duration ListPreference if gapless is disabled
			crossfadingDuration.setEnabled(true);
			playbackSettings.gaplessPlayback = 0;
			// A stored "2" gives 2 seconds; with nothing stored, the default "3" gives 3 seconds.
			playbackSettings.CrossFadeSecond = Integer.parseInt(preferencesUi.prefs.getString("prefKeyCrossfadingDuration", "3"));
			if (playbackSettings.CrossFadeSecond == 0)
			{
				playbackSettings.gaplessPlayback = 1;
			}
		}
		preferencesUi.commandFramework.Pellatia_Command_CrossFadeInfo(playbackSettings);
    	// Returning false lets the preference's normal click processing continue.
    	return (false);
    }	
}
