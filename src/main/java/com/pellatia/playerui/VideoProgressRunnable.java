package com.pellatia.playerui;

import android.os.Message;

import com.pellatia.utils.CTrackInfo;

/**
 * This class handles the player's progression and sends a message to the
 * handler to update the seek bar progress and ensure autoadvance.
 *
 */
final class VideoProgressRunnable implements Runnable {

	/** The streaming video media player. */
	private StreamingVideoMediaPlayer player;

	/**
	 * Initializes the VideoProgressRunnable class.
	 *
	 * @param vidPlayer The streaming video media player.
	 */
	VideoProgressRunnable(StreamingVideoMediaPlayer vidPlayer) {
		this.player = vidPlayer;
	}

	/**
	 * Continuously handles and sends a message to update the progress and
	 * autoadvance to the next track.
	 */
	@Override
	public final void run() {
		// When the inner loop exits, the outer loop starts it again with count and position reset to 0,
		// after a one-second wait, so that no player (or one not playing) is polled once a second.
		while (!player.userExiting) {
			int count = 0;
			int position = 0;
			// Polls once a second while a player exists, playing is true and the last sampled
			// position is below the track total.
			while (player.mediaPlayer != null && position < StreamingVideoMediaPlayer.trackInfo.m_iTotalTime && player.playing) {
				try {
					Thread.sleep(1000);
					Message message;

					// position is only sampled while playing, so a paused player never ends the inner
					// loop on position.
					if (player.mediaPlayer.isPlaying()) {
						position = player.mediaPlayer.getCurrentPosition();
						message = Message.obtain(player.handler, 1, position, 0);
						player.handler.sendMessage(message);
						CTrackInfo.trace();
					}
					if (player.controlsShown && StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed == 1) {
						// count cycles 0..5, so message 0 is sent every sixth tick while
						// controlsShown is set and the state is 1,
						// about every 6 s.
						if (count == 5) {
							message = Message.obtain(player.handler, 0);
							player.handler.sendMessage(message);
							count = -1;
						}
						count++;
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
				}
			}
			// State -1 reports the end of playback and moves the seek bar back to 0.
			if (StreamingVideoMediaPlayer.trackInfo.m_iIsPlayed == -1) {
				StreamingVideoMediaPlayer.notifyPlaybackEnded();
				Message message = Message.obtain(player.handler, 1, 0, 0);
				player.handler.sendMessage(message);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
