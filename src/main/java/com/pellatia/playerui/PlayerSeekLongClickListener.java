package com.pellatia.playerui;

import android.view.View;

import com.pellatia.utils.CTrackInfo;

final class PlayerSeekLongClickListener implements View.OnLongClickListener {
	private AudioMediaPlayer player;
	
	PlayerSeekLongClickListener(AudioMediaPlayer player) {
		this.player = player;
	}
	
	public final boolean onLongClick(View v) {
		boolean isProcessed = false;
		
		// Does nothing and returns false, leaving the press unconsumed, unless the player is
		// ready and m_iIsPlayed is not -1.
		if (player.ready) {
			if (AudioMediaPlayer.trackInfo.m_iIsPlayed == -1) {
				CTrackInfo.trace();
			} else {
				player.seekBy(1);
				// Seeks to one past the current elapsed time.
				player.sendCommand(0xd, AudioMediaPlayer.trackInfo.m_iElapsedTime + 1);
				isProcessed = true;
			}
		} else {
			CTrackInfo.trace();
		}
		
		return isProcessed;
	}
}
