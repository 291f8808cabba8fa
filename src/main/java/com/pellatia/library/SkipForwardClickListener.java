/*
 * Handles a lock screen button click by toggling shuffle: it updates the shuffle icon and
 * broadcasts AudioService.actionToggleShuffle with the playlist, queue index and track read fresh
 * from preferences. If the playback engine has not started, it only starts the audio service with
 * the ValidStart extra and shows a toast asking for another press.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

final class SkipForwardClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	SkipForwardClickListener(LockScreen screen) {
		this.screen = screen;
	}
	
	/**
	 * Every click reloads the default shared preferences onto the screen, so the ids sent are the
	 * ones stored at click time.
	 */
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
			screen.updateShuffleIcon();//Toggle shuffle icon as well
			Intent intent = new Intent(AudioService.actionToggleShuffle);
			intent.putExtra("PlayListId", iActualPlaylistId);
			intent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", screen.prefs));
			intent.putExtra("PlayListName", screen.playlistName);
			intent.putExtra("lptTrackId", iPlayingTrackId);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			screen.sendBroadcast(intent);
		}
	}
}
