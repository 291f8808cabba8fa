package com.pellatia.playerui;

import android.view.View;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

/**
 * This class handles the events that occur depending on whether the player is
 * in pause/resume mode and logs the current player status.
 *
 */
final class VideoPlayPauseClickListener implements View.OnClickListener {

	/** The streaming video media player. */
	private StreamingVideoMediaPlayer player;

	/**
	 * Instantiates the VideoPlayPauseClickListener class.
	 *
	 * @param vidPlayer The streaming video media player.
	 */
	VideoPlayPauseClickListener(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
	}

	/**
	 * Implements player mode on button click.
	 *
	 * @param v The play pause button.
	 */
	@Override
	public final void onClick(final View v) {
		CTrackInfo.trace();
		// m_iIsPlayed is read as three states: 1 pauses, 0 starts, and any other value re-prepares
		// the video.
		if (StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed == 1) {
			if (player.playbackReady) {
				CTrackInfo.trace();
				player.mediaPlayer.pause();
				StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed = 0;
				player.playButton.setImageResource(R.drawable.play);
			}
			// This runs even when the player is not ready, so every tap in state 1 shows the
			// controls.
			player.setControlsVisibility(View.VISIBLE);
		} else if (StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed == 0) {
			if (player.playbackReady) {
				player.mediaPlayer.start();
				CTrackInfo.trace();
				StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed = 1;
				player.playButton.setImageResource(R.drawable.pause_button);
			}
		} else {
			// From the third state, the state becomes 1 and the button shows pause without waiting
			// for ready.
			player.openStream();
			player.updateTrackUI();
			StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed = 1;
			player.playButton.setImageResource(R.drawable.pause_button);
			CTrackInfo.trace();
		}
	}
}
