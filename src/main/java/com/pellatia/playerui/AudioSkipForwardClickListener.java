package com.pellatia.playerui;

import android.view.View;

/**
 * This class is responsible for ending any step seek and skipping to the next
 * track when the forward button is clicked.
 *
 */
final class AudioSkipForwardClickListener implements View.OnClickListener {

	/** The media audio player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioSkipForwardClickListener class.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioSkipForwardClickListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * If the player is ready, ends any step seek, sends a command and
	 * skips the track forward.
	 */
	@Override
	public final void onClick(final View view) {
		if (player.ready) {
			// ready is cleared first so repeat taps do nothing until a service message sets it
			// again.
			player.ready = false;
			player.endStepSeek();
			player.sendCommand(16, 0);
			player.skipTrack(1, 1);
		}
	}
}
