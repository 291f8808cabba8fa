/*
 * Validates a newly chosen crossfade duration and sends it to the command framework as
 * PlaybackSettings. A nonzero duration turns gapless playback off and zero turns it on. The list
 * preference's value is then set directly, rather than by returning true.
 */
package com.pellatia.library;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pellatia.utils.PlaybackSettings;

final class CrossfadeChangeListener implements Preference.OnPreferenceChangeListener
{
	private PreferencesUI preferences;
	
	CrossfadeChangeListener(PreferencesUI preferences)
	{
		this.preferences = preferences;
	}
	
	public final boolean onPreferenceChange(Preference preference, Object newValue)
	{
		final PreferenceScreen prefScreen = (PreferenceScreen) preferences.getPreferenceManager().findPreference("prefMain");
		final ListPreference crossfadingDuration = (ListPreference) prefScreen.findPreference("prefKeyCrossfadingDuration");
		int crossfadeDuration = 0;
		// parseInt throws NumberFormatException if newValue is not a numeric string.
		crossfadeDuration = Integer.parseInt((String) newValue);
		// Durations above 3 seconds are rejected and nothing is sent or stored.
		if (crossfadeDuration > 3)
		{
			return (false);
		}
		PlaybackSettings playbackSettings = new PlaybackSettings();
		playbackSettings.CrossFadeSecond = crossfadeDuration;
		// For example, "2" gives CrossFadeSecond 2 and gaplessPlayback 0, while "0" gives
		// gaplessPlayback 1.
		if (playbackSettings.CrossFadeSecond != 0)
			playbackSettings.gaplessPlayback = 0;
		else
			playbackSettings.gaplessPlayback = 1;
		preferences.commandFramework.Pellatia_Command_CrossFadeInfo(playbackSettings);
		crossfadingDuration.setValue((String) newValue);
		
		// false tells the preference framework not to apply newValue itself, since setValue above
		// has already stored it.
		return (false);
	}	
}
