/*
 * Handles a lock screen button click by sending the audio service the actionPrev broadcast with
 * the current playlist, queue index and track read from preferences. If the playback engine has
 * not started, it starts the service with the ValidStart extra instead and shows a toast asking
 * the user to press again, so that click sends no command.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

final class NextClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	NextClickListener(LockScreen screen) {
		this.screen = screen;
	}
	
	public final void onClick(View v) {
		// Preferences are re-read on every click so the ids are current at click time; playbackOn
		// on the screen is refreshed as a side effect.
		screen.prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		int iPlayingTrackId = LastPlayedPrefs.getIntPref("lptTrackId", screen.prefs);
		int iActualPlaylistId = LastPlayedPrefs.getIntPref("PlayListId", screen.prefs);
 		screen.playbackOn = screen.prefs.getBoolean("IsPlaybackOn", false);
		if(!AudioService.isEngineStarted()) {
			Intent notIntent = new Intent(screen, AudioService.class);
			notIntent.putExtra("ValidStart", true);
			screen.startService(notIntent);
			
			Toast.makeText(screen, screen.getString(R.string.strWarningPressPlayAgain), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(AudioService.actionPrev);
			intent.putExtra("PlayListId", iActualPlaylistId);
			intent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", screen.prefs));
			intent.putExtra("PlayListName", screen.playlistName);
			intent.putExtra("lptTrackId", iPlayingTrackId);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			screen.sendBroadcast(intent);
		}
	}
}
