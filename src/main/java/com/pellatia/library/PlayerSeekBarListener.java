/*
 * Lets the user seek on the lock screen. Drag progress is stored in the screen's elapsedTime, and
 * when the drag ends the clamped time goes to the audio service as actionTogglePlayFrom, along
 * with the playlist, index and track.
 */
package com.pellatia.library;

import android.content.Intent;
import android.widget.SeekBar;

import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private LockScreen screen;
	
	PlayerSeekBarListener(LockScreen screen) {
		this.screen = screen;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser)
		{
			CTrackInfo.trace();
			this.screen.elapsedTime = progress;
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar) {
		CTrackInfo.trace();
	}
	
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int PlayFromTime = this.screen.elapsedTime;
		CTrackInfo.trace();
		// Keeps the seek at least 10000 units before the end and never below zero. With totalTime
		// 180000, a drag to 175000 sends 170000; any totalTime under 10000 ends at 0.
		if (PlayFromTime >= (this.screen.totalTime-10000))
			PlayFromTime = this.screen.totalTime-10000;
		if (PlayFromTime < 0)
			PlayFromTime = 0;
		Intent intent = new Intent(AudioService.actionTogglePlayFrom);
		intent.putExtra("PlayListId", this.screen.playlistId);
		intent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", this.screen.prefs));
		intent.putExtra("PlayListName", this.screen.playlistName);
		intent.putExtra("lptTrackId", this.screen.trackId);
		intent.putExtra("", PlayFromTime);
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		this.screen.sendBroadcast(intent);
	}
}
