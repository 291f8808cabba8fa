/*
 * Handles a lock screen button click by broadcasting AudioService.actionNext with the current
 * playlist, queue index and track, all read from preferences at click time. If the playback engine
 * has not started, it starts the service with the ValidStart extra and shows a toast asking for
 * another press, so no command is sent on that click.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

final class PreviousClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	PreviousClickListener(LockScreen screen) {
		this.screen = screen;
	}
	
	public final void onClick(View v) {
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
			// Because of FLAG_RECEIVER_REGISTERED_ONLY, only dynamically registered receivers get
			// this broadcast.
			Intent intent = new Intent(AudioService.actionNext);
			intent.putExtra("PlayListId", iActualPlaylistId);
			intent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", screen.prefs));
			intent.putExtra("PlayListName", screen.playlistName);
			intent.putExtra("lptTrackId", iPlayingTrackId);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			screen.sendBroadcast(intent);
		}
	}
}
