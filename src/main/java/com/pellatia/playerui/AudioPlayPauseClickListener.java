package com.pellatia.playerui;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

/**
 * This class handles playing and pausing and ends any step seek while in the
 * audio player UI.
 */
final class AudioPlayPauseClickListener implements View.OnClickListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioPlayPauseClickListener class.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioPlayPauseClickListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * On click of the play/pause button, a series of actions will be executed,
	 * depending on the state of the player. If the speed is not 1, only the
	 * step seek is ended. If the storage is not mounted, the user will be
	 * notified and the player finishes.
	 *
	 * @param view The play/pause button.
	 */
	@Override
	public final void onClick(final View view) {
		// At any speed other than 1, play/pause only ends the step seek and leaves the
		// playback state unchanged.
		if (player.speed != 1) {
			player.endStepSeek();
		} else {
			// The storage check comes before any state change. Without mounted storage the
			// activity closes at once.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(player, "Sdcard Is not Mounted", Toast.LENGTH_SHORT).show();
				player.finish();
			} else {
				if (AudioMediaPlayer.trackInfo.m_iIsPlayed == 1) {
					if (player.ready) {
						CTrackInfo.trace();
						AudioMediaPlayer.trackInfo.m_iIsPlayed = 0;
						player.sendCommand(11);
						// "Playstate" keeps the last play or pause choice. commit writes it
						// synchronously, and the handler reads it back when storage is missing.
						SharedPreferences.Editor editor = player.prefs.edit();
						editor.putBoolean("Playstate", false);
						editor.commit();
						AudioMediaPlayer.trackInfo.m_iIsPlayed = 0;

						player.playButton.setImageResource(R.drawable.play_button);
					}
				} else if (AudioMediaPlayer.trackInfo.m_iIsPlayed == 0) {
					if (player.ready) {
						player.sendCommand(14);
						SharedPreferences.Editor editor = player.prefs.edit();
						editor.putBoolean("Playstate", true);
						editor.commit();
						AudioMediaPlayer.trackInfo.m_iIsPlayed = 1;
						player.playButton.setImageResource(R.drawable.pause_button);
					}
				} else {
					// From the third state, any step seek ends and the player is marked not ready
					// before command 10 with the track id. The button shows pause before any reply
					// arrives.
					player.endStepSeek();
					player.ready = false;
					player.sendCommand(10, AudioMediaPlayer.trackInfo.m_iTrackId);
					SharedPreferences.Editor editor = player.prefs.edit();
					editor.putBoolean("Playstate", true);
					editor.commit();
					AudioMediaPlayer.trackInfo.m_iIsPlayed = 1;
					player.playButton.setImageResource(R.drawable.pause_button);
				}
				// The step seek is ended after every branch, including taps ignored because the
				// player was not ready.
				player.endStepSeek();
			}
		}
	}

}
