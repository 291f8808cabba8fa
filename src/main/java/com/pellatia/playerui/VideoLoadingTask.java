package com.pellatia.playerui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

/**
 * The loading screen for the streaming video media player.
 *
 */
final class VideoLoadingTask extends AsyncTask {

	/** The streaming video media player. */
	private final StreamingVideoMediaPlayer player;

	/** The loading screen's progress dialog. */
	private final ProgressDialog progressDialog;

	/**
	 * Instantiates the VideoLoadingTask class for the streaming media player.
	 *
	 * @param vidPlayer The streaming media player.
	 */
	private VideoLoadingTask(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
		// The player itself is the dialog's Context.
		this.progressDialog = new ProgressDialog(vidPlayer);
	}

	/**
	 * Instantiates the VideoLoadingTask class for the streaming media player.
	 *
	 * @param vidPlayer The streaming media player.
	 * @param unused Unused.
	 */
	VideoLoadingTask(StreamingVideoMediaPlayer vidPlayer, byte unused) {
		// The byte is ignored; it only keeps this signature apart from the private constructor.
		this(vidPlayer);
	}

	/**
	 * Waits until the player has finished loading.
	 *
	 * @param unused Unused parameters.
	 *
	 * @return An empty string.
	 */
	@Override
	protected final Object doInBackground(final Object[] unused) {
		// Polls every 500 ms off the UI thread. The dialog can be cancelled, but the task still
		// waits until loading becomes false.
		while (player.loading) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Dismisses the progress dialog and shows the player's controls once it has
	 * finished loading.
	 *
	 * @param result The result of the background work.
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Runs on the UI thread after the wait, even if the user already cancelled the dialog.
		player.setControlsVisibility(View.VISIBLE);
	}

	/**
	 * Shows the loading screen's progress dialog.
	 */
	@Override
	protected final void onPreExecute() {
		progressDialog.setTitle("");
		progressDialog.setMessage("");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
}
