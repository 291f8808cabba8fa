/*
 * Closes the lock screen when its unlock control is clicked. It stops the progress polling, makes
 * sure the system keyguard is disabled, and asks the audio service to refresh the UI with the
 * current playlist and track. It then releases the keyguard and finishes the activity.
 */
package com.pellatia.library;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.pellatia.utils.LastPlayedPrefs;

final class LockClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	LockClickListener(LockScreen screen) {
		this.screen = screen;
	}
	
	public final void onClick(View v) {
		// Clearing uiConnected ends the loop in ProgressPollTask.pollProgress.
		AudioService.uiConnected = false;
		AudioService.shutdownRequested = true;
		
		screen.checkSimState();
		
		// Monitoring starts and the keyguard is disabled only when the screen holds no keyguard
		// lock yet.
		if(screen.keyguardLock == null)
		{
			screen.lockHelper.startMonitoring();
			screen.keyguardLock = screen.keyguardManager.newKeyguardLock("Info.LockScreen");

			screen.keyguardLock.disableKeyguard();
			Log.d("Info.LockScreen", "Disabled keyguard.");
		}
		
        Intent uiIntent = new Intent(AudioService.actionUpdate);
		uiIntent.putExtra("PlayListId", screen.playlistId);
		uiIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", screen.prefs));
		uiIntent.putExtra("PlayListName", screen.playlistName);
		uiIntent.putExtra("lptTrackId", screen.trackId);
		uiIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		screen.sendBroadcast(uiIntent);
	
		screen.releaseKeyguard();
		
     	screen.finish();
	}
}
