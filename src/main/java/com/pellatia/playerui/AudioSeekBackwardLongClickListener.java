package com.pellatia.playerui;

import android.view.View;

import com.pellatia.utils.CTrackInfo;

/**
 * The audio seek backward button's long click action.
 *
 */
final class AudioSeekBackwardLongClickListener implements View.OnLongClickListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * The AudioSeekBackwardLongClickListener constructor.
	 *
	 * @param audioPlayer The audio media player.
	 */

	AudioSeekBackwardLongClickListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * The audio track seek bar is only moved backwards when the player is in a
	 * ready state.
	 */
	@Override
	public final boolean onLongClick(final View view) {
		boolean result = false;
		if (player.ready) {
			// In state -1 the long press is not consumed.
			if (AudioMediaPlayer.trackInfo.m_iIsPlayed == -1) {
				CTrackInfo.trace();
				result = false;
			} else {
				player.seekBy(-1);
				// The sent time is the elapsed time after seekBy plus 1: if seekBy leaves 5000,
				// command 13 gets 5001.
				player.sendCommand(13, AudioMediaPlayer.trackInfo.m_iElapsedTime + 1);
				result = true;
			}
		} else {
			CTrackInfo.trace();
		}
		return result;
	}

}
