package com.pellatia.playerui;

import android.widget.SeekBar;

/**
 * This class is responsible for handling seek bar events for the video.
 *
 */
final class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/** The streaming video media player. */
	private StreamingVideoMediaPlayer player;

	/**
	 * Instantiates the VideoSeekBarListener class.
	 *
	 * @param vidPlayer The streaming video media player.
	 */
	VideoSeekBarListener(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
	}

	/**
	 * Updates the player and media elapsed texts with the current progress.
	 */
	@Override
	public final void onProgressChanged(final SeekBar sBar, final int progress, final boolean fromUser) {
		// Each event points the player's progressBar at the bar that raised it, so the handler's later
		// setProgress calls act on that bar.
		player.progressBar = sBar;
		// Every progress change rewrites the shared elapsed time before the text is rebuilt from
		// it, whether it comes from a drag or from setProgress.
		StreamingVideoMediaPlayer.trackInfo.m_iElapsedTime = progress;
		String elapText = StreamingVideoMediaPlayer.trackInfo.getElapsedText();
		player.elapsedTimeView.setText(elapText);
	}

	/** Sets the seek bar to the current seek bar. */
	@Override
	public final void onStartTrackingTouch(final SeekBar sBar) {
		player.progressBar = sBar;
	}

	/** Sets the seek bar to the current seek bar. */
	@Override
	public final void onStopTrackingTouch(final SeekBar sBar) {
		player.progressBar = sBar;
	}

}
