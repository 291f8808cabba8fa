/*
 * Toggles play and pause from the lock screen. On each click it re-reads the playing track, the
 * playlist and the playback flag from preferences. If the engine is not running, it starts the
 * audio service and shows a toast asking for another press. Otherwise it flips the button icon and
 * broadcasts actionTogglePlayPause with the playlist, index and track.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

final class PlayPauseClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	PlayPauseClickListener(LockScreen screen) {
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
			// playbackOn holds the state from before the toggle, so while a track is playing the
			// button switches to the play image.
			if( screen.playbackOn == true )
				screen.playButton.setImageResource( R.drawable.lpt_play  );//Paused play button
			else
				screen.playButton.setImageResource( R.drawable.lpt_pause );//Playing pause button	
			Intent intent = new Intent(AudioService.actionTogglePlayPause);
			intent.putExtra("PlayListId", iActualPlaylistId);
			intent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", screen.prefs));
			intent.putExtra("PlayListName", screen.playlistName);
			intent.putExtra("lptTrackId", iPlayingTrackId);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			screen.sendBroadcast(intent);
		}
	}
}
