package com.pellatia.playerui;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

/**
 * This class handles audio player requests and exceptions regarding
 * playback.
 *
 */
final class AudioMessageHandler extends Handler {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioMessageHandler class and initializes the audio
	 * media player.
	 *
	 * @param audioPlayer The audio media player.
	 */

	AudioMessageHandler(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * Executes an action depending on the message sent by the service.
	 *
	 * @param msg The message to be handled.
	 */
	@Override
	public final void handleMessage(final Message msg) {
		
		// what 4 is acted on only while bound is false. A later what 4 is ignored.
		if (msg.what == 4) {
			if (!player.bound) {
				CTrackInfo.trace();
				player.bound = true;
				player.onServiceRegistered();
			}
			return;
		} else if (msg.what == 5) {
			CTrackInfo.trace();
			Toast.makeText(player, "Failed to communicate with Sample Player Service.", Toast.LENGTH_SHORT).show();
			player.finish();
			return;
		}

		// Every other message carries its code under "msg". A bundle without that key gives 0 and
		// takes the msgType 0 branch.
		int msgType = msg.getData().getInt("msg");
		CTrackInfo.trace();

		// While the step seek runs (speed above 1) it keeps its own position: the service's time
		// reports (33, 30) would set it back.
		if ((msgType == 33 || msgType == 30) && player.speed != 1) {
			return;
		}
		if (msgType == 33) {

			AudioMediaPlayer.trackInfo.m_iElapsedTime = msg.getData().getInt("elapseTime");
			// The elapsed time is clamped to the total: 125000 with a total of 120000 shows
			// 120000.
			if (AudioMediaPlayer.trackInfo.m_iElapsedTime > AudioMediaPlayer.trackInfo.m_iTotalTime) {
				CTrackInfo.trace();
				AudioMediaPlayer.trackInfo.m_iElapsedTime = AudioMediaPlayer.trackInfo.m_iTotalTime;
			}
			player.seekBar.setProgress(AudioMediaPlayer.trackInfo.m_iElapsedTime);
			AudioMediaPlayer.refreshDisplay(player);

		} else if (msgType == 2) {
			Toast.makeText(player, "AMP::TRACK_PLAYED Recieved.", Toast.LENGTH_LONG).show();

		} else if (msgType == 3) {
			int lptTrackId = msg.getData().getInt("lptTrackId");

			boolean stopTrack = msg.getData().getBoolean("StopTrack");
			CTrackInfo.trace();
			// stopTrack forces state -1 before the new track's info is loaded.
			if (stopTrack == true) {
				//Stop The Track
				AudioMediaPlayer.trackInfo.m_iIsPlayed = -1;
			}
			AudioMediaPlayer.trackInfo.m_iTrackId = lptTrackId;
			AudioMediaPlayer.trackInfo.m_iElapsedTime = 0;

			player.seekBar.setProgress(AudioMediaPlayer.trackInfo.m_iElapsedTime);

			// A nonzero result is not acted on; the handler goes on with whatever trackInfo now
			// holds.
			player.commandFramework.Pellatia_Command_GetTrackInfo(AudioMediaPlayer.trackInfo.m_iTrackId, AudioMediaPlayer.trackInfo);
			CTrackInfo.trace();
			// Any step seek of the old track ends before choosing. Command 10 is sent only when not
			// stopped and the state is still 1. Otherwise the state becomes -1, ready is set, the play
			// icon is shown and command 12 is sent.
			player.endStepSeek();

			if ((stopTrack == false) && (AudioMediaPlayer.trackInfo.m_iIsPlayed == 1)) {
				player.sendCommand(10, lptTrackId);
			} else {
				AudioMediaPlayer.trackInfo.m_iIsPlayed = -1;
				player.ready = true;
				ImageButton playButton = (ImageButton) (player.findViewById(R.id.play));
				playButton.setImageResource(R.drawable.play_button);
				player.sendCommand(12, 0);
			}
		} else if (msgType == 0) {
			// ready is set for every msgType 0, before the storage check.
			player.ready = true;
			CTrackInfo.trace();
			// Without storage: unregister with message 2 and replyTo, unbind, clear both flags,
			// finish. The play icon is reset only if "Playstate" was saved as true.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(player, "Sdcard Is not Mounted", Toast.LENGTH_SHORT).show();
				boolean playState = player.prefs.getBoolean("Playstate", false);
				if (playState) {
					ImageButton playButton = (ImageButton) player.findViewById(R.id.play);
					playButton.setImageResource(R.drawable.play_button);
				}
				if (player.serviceBound) {
					CTrackInfo.trace();
					if (player.serviceMessenger != null) {
						try {
							Message unregisterMsg = Message.obtain(null, 2);
							unregisterMsg.replyTo = player.replyMessenger;
							player.serviceMessenger.send(unregisterMsg);
						} catch (RemoteException e) {
							// The service is no longer reachable; nothing to do.
						}
					}
					player.unbindService(player.serviceConnection);
					player.serviceBound = false;
					player.bound = false;
				}
				player.finish();
			} else {
				int errorCode = msg.getData().getInt("ErrorCode");
				// ErrorCode 100 checks storage again. Missing storage closes the player; otherwise
				// the play icon is shown and the track is still counted.
				if (errorCode == 100) {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(player, "Sdcard Is not Mounted", Toast.LENGTH_SHORT).show();
						if (player.serviceBound) {
							CTrackInfo.trace();
							if (player.serviceMessenger != null) {
								try {
									Message unregisterMsg = Message.obtain(null, 2);
									unregisterMsg.replyTo = player.replyMessenger;
									player.serviceMessenger.send(unregisterMsg);
								} catch (RemoteException e) {
									// The service is no longer reachable; nothing to do.
								}
							}
							player.unbindService(player.serviceConnection);
							player.serviceBound = false;
							player.bound = false;
						}
						player.finish();
						return;

					} else {
						ImageButton playButton = (ImageButton) player.findViewById(R.id.play);
						playButton.setImageResource(R.drawable.play_button);

					}
				}
				// trackPlayCount counts msgType 0 reports. With 3 tracks in mode 1 or 2, the third
				// report ends the list; earlier ones skip forward.
				player.trackPlayCount++;
				String listName = player.getIntent().getStringExtra(player.playlistExtra);
				int trackCount = player.commandFramework.Pellatia_Command_GetTrackCount(player.playlistId, listName);
				CTrackInfo.trace();
				CTrackInfo.trace();
				if (trackCount == player.trackPlayCount && (player.playMode.getRepeatMode() == 1 || player.playMode.getRepeatMode() == 2)) {
					Toast.makeText(player, "No more playable tracks. Player is going to audio track list", Toast.LENGTH_SHORT).show();
					AudioMediaPlayer.trackInfo.m_iIsPlayed = -1;
					player.ready = true;
					AudioMediaPlayer.refreshDisplay(player);
					// Command 12 goes out before the back key. Down and up are both dispatched so
					// the activity sees a full back press.
					player.sendCommand(12, 0);

					//Do Back Button Processing Here
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

				} else {
					player.skipTrack(1, 0);
					player.endStepSeek();
				}

			}
		} else if (msgType == 30) {
			int newTime = msg.getData().getInt("Time");
			// msgType 30 moves playback to the "Time" value from the bundle.
			player.seekTo(newTime);

		} else if (msgType == 31) {
			// msgType 31: the track is prepared; startPlayback lets the service start it, and the player is
			// marked ready.
			player.startPlayback();
			player.ready = true;

		} else if (msgType == 32) {
			// msgType 32 marks the player not ready, then ends any step seek and refreshes the display.
			player.ready = false;
			player.endStepSeek();
			AudioMediaPlayer.refreshDisplay(player);
		} else if (msgType == 34) {
			player.ready = true;
		} else if (msgType == 36) {
			// The sleep timer ran out: the timer is off, the track stops and the player closes, as
			// PlayerUI does.
			player.prefs.edit().putBoolean(player.getString(R.string.prefKeyTimer), false).commit();
			player.sendCommand(12, 0);
			player.finish();
		} else {

			CTrackInfo.trace();
		}

	}
}
