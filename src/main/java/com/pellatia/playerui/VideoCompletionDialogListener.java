package com.pellatia.playerui;

import android.content.DialogInterface;

/**
 * This class is responsible for handling the video completion dialog.
 *
 */
final class VideoCompletionDialogListener implements DialogInterface.OnClickListener {

	/** The streaming video media player. */
	private StreamingVideoMediaPlayer player;

	/**
	 * Instantiates the VideoCompletionDialogListener class.
	 *
	 * @param vidPlayer The streaming video media player.
	 */
	VideoCompletionDialogListener(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
	}

	/**
	 * Handles completion events when the dialog button is clicked.
	 *
	 * @param dialog The displayed message as a dialog.
	 * @param which The clicked button.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Every dialog button runs the same completion handling, whatever value "which" holds.
		player.onCompletion(player.mediaPlayer);
	}

}
