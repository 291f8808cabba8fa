package com.pellatia.playerui;

import android.view.View;

/**
 * This class handles the audio player in the context of the user clicking the
 * skip back button.
 *
 */
final class AudioSkipBackClickListener implements View.OnClickListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * The AudioSkipBackClickListener constructor.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioSkipBackClickListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * On click of the skip back button, if the player is in a ready state, the
	 * step seek is ended, a command is sent, and the track is
	 * skipped backwards.
	 */
	@Override
	public final void onClick(final View view) {
		if (player.ready) {
			// ready is cleared first so repeat taps do nothing until a service message sets it
			// again.
			player.ready = false;
			player.endStepSeek();
			player.sendCommand(16, 0);
			player.skipTrack(-1, 1);
		}
	}
}
