package com.pellatia.playerui;

import com.pellatia.utils.CTrackInfo;

/**
 * This class responds to the audio player on seek complete events.
 *
 */
final class AudioSeekCompleteRunnable implements Runnable {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Initializes the AudioSeekCompleteRunnable class for the audio media player.
	 *
	 * @param audioPlayer The audio media player.
	 */
	public AudioSeekCompleteRunnable(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * On completion, the elapsed time is updated, progress is shown, and the
	 * player executor is shutdown.
	 */
	@Override
	public final void run() {

		try {
			// Integer division, so speed must be nonzero: speed 2 waits 500 ms, speed 3 waits 333
			// ms.
			Thread.sleep(1000 / player.speed);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		player.seekBar.setProgress(AudioMediaPlayer.trackInfo.m_iElapsedTime);
		CTrackInfo.trace();
		player.sendCommand(13, AudioMediaPlayer.trackInfo.m_iElapsedTime);
		
		// shutdown lets this running task finish but accepts no new ones. onSeekComplete runs
		// after it.
		player.seekExecutor.shutdown();
		AudioMediaPlayer.onSeekComplete(player);
	}

}
