package com.pellatia.playerui;

import android.view.View;

/**
 * This class is responsible for handling progress refresh actions when in the
 * audio player UI.
 *
 */
final class AudioProgressRefreshClickListener implements View.OnClickListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioProgressRefreshClickListener class and initializes
	 * the audio media player.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioProgressRefreshClickListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * Sets the elapsed time to the seek bar progress and updates the elapsed
	 * time text.
	 */
	@Override
	public final void onClick(final View view) {
		// Elapsed time is taken from the bar, not the service, so the text matches what the bar
		// shows.
		AudioMediaPlayer.trackInfo.m_iElapsedTime = player.seekBar.getProgress();
		String elapText = AudioMediaPlayer.trackInfo.getElapsedText();
		player.timeElapsedView.setText(elapText);
	}
}
