package com.pellatia.playerui;

import android.widget.SeekBar;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

/**
 * This class handles player progression events when dealing with the seek bar
 * while in the audio player UI.
 *
 */
final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioSeekBarListener class.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioSeekBarListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * When progression is changed on the seek bar, the elapsed time is updated.
	 * If playback is limited and the progress exceeds 20000, a playback
	 * limitation message is shown and any step seek is ended.
	 */
	@Override
	public final void onProgressChanged(final SeekBar sBar, final int progress, final boolean fromUser) {
		// Only user drags end the step seek. setProgress calls from the service handler skip
		// this.
		if (fromUser) {
			player.endStepSeek();
			CTrackInfo.trace();
		}
		// Elapsed time follows every progress change, including the handler's own setProgress
		// calls, but not while the step seek runs: the step's late redraw would set it back.
		if (player.speed == 1) {
			AudioMediaPlayer.trackInfo.m_iElapsedTime = progress;
		}
		String elapText = AudioMediaPlayer.trackInfo.getElapsedText();
		player.timeElapsedView.setText(elapText);

		if (CCommandFramework.playbackLimited) {
			// 20000 is in the bar's units, the same as m_iElapsedTime. The toast repeats on every
			// change past it while playback is limited.
			if (progress > 20000) {
				Toast.makeText(player, R.string.strPlaybackLimitation, Toast.LENGTH_LONG).show();
				player.endStepSeek();
			}
		}
	}

	/**
	 * Traces the progress when tracking starts.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar sBar) {
		CTrackInfo.trace();
	}

	/**
	 * When tracking is stopped by releasing the touched seek bar, the player
	 * seeks to the progress if the player is ready. Otherwise, the progress is
	 * reset to 0 and a message tells the user that seeking is not allowed.
	 */
	@Override
	public final void onStopTrackingTouch(final SeekBar sBar) {
		if (player.ready) {

			// Command 13 takes the bar's position as released, and the bar is set to that same
			// value.
			int progress = sBar.getProgress();
			player.sendCommand(13, progress);
			player.seekBar.setProgress(progress);
			CTrackInfo.trace();
			player.endStepSeek();

		} else {
			// When not ready, the drag is undone by jumping to 0, not back to the previous
			// position.
			player.seekBar.setProgress(0);
			Toast.makeText(player, "Player Is in ready state seek is not allowed", Toast.LENGTH_SHORT).show();
		}
	}

}
