package com.pellatia.playerui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handles player messages: forwards playback events to the player and
 * updates the seek bar progress.
 *
 */
final class VideoMessageHandler extends Handler {

	/** The streaming video media player. */
	private StreamingVideoMediaPlayer player;

	/**
	 * Instantiates the VideoMessageHandler class.
	 *
	 * @param vidPlayer The streaming video media player.
	 */

	VideoMessageHandler(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
	}

	/**
	 * Message 0 hides the player's controls, message 1 sets the
	 * seek bar progress to the first argument.
	 *
	 * @param msg The message to be handled.
	 */
	@Override
	public final void handleMessage(final Message msg) {
		if (msg.what == 0) {
			player.setControlsVisibility(View.INVISIBLE);
		} else if (msg.what == 1) {
			// This relies on player.progressBar being set by the seek bar listener before a message 1
			// arrives.
			player.progressBar.setProgress(msg.arg1);
		}
		// Any other code reaches only this base call, which does nothing by default.
		super.handleMessage(msg);
	}

}
