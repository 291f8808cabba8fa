/*
 * Turns media-button presses into app broadcasts for the audio service. onReceive acts only on
 * ACTION_MEDIA_BUTTON key-down events for play/pause or headset hook, next and previous. Each such
 * press reads the last-played playlist id, index, name and track id from the default shared
 * preferences. It sends them with the matching AudioService action and then aborts the original
 * broadcast. Key-up events and other keys pass through untouched.
 */
package com.pellatia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.pellatia.library.AudioService;

public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();

		// Other intents return early without aborting, so other receivers still get them.
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			return;

		CTrackInfo.trace();

		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		// Only ACTION_DOWN counts, so a press with its key-up triggers one toggle.
		if (event.getAction() == KeyEvent.ACTION_DOWN &&( event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK ))
		{		
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			//get last playlist track id
			int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId",prefs);

			//get the playlist id
			int iPlaylistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);

			// The same four extras are sent in all three branches; only the action differs.
			Intent trackIntent = new Intent(AudioService.actionTogglePlayPause);
			trackIntent.putExtra("PlayListId",iPlaylistId);
			trackIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
			trackIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
			trackIntent.putExtra("lptTrackId", lptTrackId);
			// Delivers only to receivers registered at runtime, not to ones declared in the
			// manifest.
			trackIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			context.sendBroadcast(trackIntent);

			// Stops the ordered media-button broadcast from reaching lower-priority receivers.
			abortBroadcast();
		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN && 
				event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			//get last playlist track id
			int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId",prefs);

			//get the playlist id
			int iPlaylistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);

			Intent trackIntent = new Intent(AudioService.actionNext);
			trackIntent.putExtra("PlayListId",iPlaylistId);
			trackIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
			trackIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
			trackIntent.putExtra("lptTrackId", lptTrackId);
			trackIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			context.sendBroadcast(trackIntent);
			
			abortBroadcast();

		}
		else if (event.getAction() == KeyEvent.ACTION_DOWN && 
				event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			//get last playlist track id
			int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId",prefs);

			//get the playlist id
			int iPlaylistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);

			Intent trackIntent = new Intent(AudioService.actionPrev);
			trackIntent.putExtra("PlayListId",iPlaylistId);
			trackIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
			trackIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
			trackIntent.putExtra("lptTrackId", lptTrackId);
			trackIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			context.sendBroadcast(trackIntent);
			
			abortBroadcast();
		}
	}
}
