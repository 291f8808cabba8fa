package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.RepeatButtonController;
import com.pellatia.utils.ShuffleButtonController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * System-mode audio player, named by CTrackInfo.getPlayerClassName when prefKeyCodecOption is
 * off. It plays the list and index of its intent on AudioService's MediaPlayer: every action is a
 * Messenger command to the service, and AudioMessageHandler applies the service's replies. It
 * shares R.layout.main with StreamingVideoMediaPlayer. Like PlayerUI it stays behind the license
 * gate: it opens only when licenseState is 4 (unlocked).
 */
public class AudioMediaPlayer extends Activity {
	/**
	 * The current track. m_iIsPlayed is 1 playing, 0 paused and -1 stopped.
	 */
	static CTrackInfo trackInfo;
	/**
	 * Set by service messages 0, 3, 31 and 34. Pause, resume, skip and seek wait for it.
	 */
	boolean ready = false;
	/**
	 * Step-seek rate: 1 is normal, long presses raise it to 2, 4, 6 and 8. A step of one second
	 * follows every 1000 / speed ms.
	 */
	int speed = 1;
	private int seekDirection = 0;
	/**
	 * Runs one AudioSeekCompleteRunnable, then is shut down; each step gets a new one.
	 */
	ExecutorService seekExecutor;
	SharedPreferences prefs;
	CCommandFramework commandFramework;
	ImageButton playButton;
	SeekBar seekBar;
	TextView timeElapsedView;
	Messenger serviceMessenger = null;
	Messenger replyMessenger;
	ServiceConnection serviceConnection;
	boolean serviceBound = false;
	/**
	 * Set by the first what 4, when the service has registered this player.
	 */
	boolean bound = false;
	/**
	 * Counts error reports (message 0) in a row; at the list's size the player gives up.
	 */
	int trackPlayCount = 0;
	final String playlistExtra = CTrackInfo.PLAYLIST_NAME;
	int playlistId;
	/**
	 * The repeat button: 0 off, 1 all, 2 one.
	 */
	RepeatButtonController playMode;
	/**
	 * Written by AudioPhoneStateListener. Calls are handled by the service's PhoneStateMonitor,
	 * which pauses the MediaPlayer itself, so that listener is not registered here.
	 */
	String callState = "N/A";
	/**
	 * Used by AudioBookmarkSaveListener. R.id.addBookmark gets AudioBookmarkClickListener ("not
	 * added for audio") instead, as StreamingVideoMediaPlayer disables that button too.
	 */
	final Bookmarks bookmarks = new Bookmarks();

	final class Bookmarks {
		final void addBookmark(final int trackId) {
			AudioMediaPlayer.this.commandFramework.Pellatia_Command_AddAudioBookmark(trackId,
					trackInfo.m_iElapsedTime);
		}

		final void refresh() {
			refreshDisplay(AudioMediaPlayer.this);
		}
	}

	/**
	 * Redraws the play icon, the bar, both times, the title and the artist from trackInfo.
	 */
	static void refreshDisplay(final AudioMediaPlayer player) {
		player.playButton.setImageResource(trackInfo.m_iIsPlayed == 1 ? R.drawable.pause_button
				: R.drawable.play_button);
		player.seekBar.setMax(trackInfo.m_iTotalTime);
		player.seekBar.setProgress(trackInfo.m_iElapsedTime);
		player.timeElapsedView.setText(trackInfo.getElapsedText());
		((TextView) player.findViewById(R.id.time_total)).setText(trackInfo.getTotalText());
		((TextView) player.findViewById(R.id.str_title)).setText(trackInfo.m_sTitle);
		((TextView) player.findViewById(R.id.str_artist)).setText(trackInfo.m_sArtist);
	}

	/**
	 * Runs on seekExecutor's thread after each step, so it touches no view. While the rate is
	 * raised the position moves one more second and the next step is scheduled; at either end of
	 * the track the rate returns to normal.
	 */
	static void onSeekComplete(final AudioMediaPlayer player) {
		if (player.speed == 1) {
			return;
		}
		final int time = trackInfo.m_iElapsedTime + player.seekDirection * 1000;
		if (time <= 0 || time >= trackInfo.m_iTotalTime) {
			player.speed = 1;
			return;
		}
		trackInfo.m_iElapsedTime = time;
		player.seekExecutor = Executors.newSingleThreadExecutor();
		player.seekExecutor.execute(new AudioSeekCompleteRunnable(player));
	}

	/**
	 * A command to the service, with replyTo; nothing is sent before the service is connected.
	 * 10 loads arg1 (a track id), 11 pauses, 12 stops, 13 seeks to arg1 ms, 14 starts or resumes.
	 */
	final void sendCommand(final int what, final int arg1) {
		if (this.serviceMessenger != null) {
			final Message msg = Message.obtain(null, what, arg1, 0);
			msg.replyTo = this.replyMessenger;
			try {
				this.serviceMessenger.send(msg);
			} catch (RemoteException ex) {
			}
		}
	}

	final void sendCommand(final int what) {
		this.sendCommand(what, 0);
	}

	/**
	 * Command 15: the service moves direction tracks on (mode 1 stops the current one first) and
	 * answers with message 3.
	 */
	final void skipTrack(final int direction, final int mode) {
		if (this.serviceMessenger != null) {
			final Message msg = Message.obtain(null, 15, direction, mode);
			msg.replyTo = this.replyMessenger;
			try {
				this.serviceMessenger.send(msg);
			} catch (RemoteException ex) {
			}
		}
	}

	/**
	 * Message 30: the service's seek ended at time ms.
	 */
	final void seekTo(final int time) {
		trackInfo.m_iElapsedTime = time;
		this.seekBar.setProgress(time);
	}

	/**
	 * A long press on previous (-1) or next (+1). Each press raises the rate 2, 4, 6, 8, and the
	 * press after 8 returns to normal; a new direction starts again at 2. The position moves one
	 * second, and the first press starts the steps on seekExecutor.
	 */
	final void seekBy(final int direction) {
		final boolean running = this.speed != 1;
		if (this.seekDirection != direction) {
			this.seekDirection = direction;
			this.speed = 1;
		}
		if (this.speed >= 8) {
			this.speed = 1;
			return;
		}
		this.speed = this.speed == 1 ? 2 : this.speed + 2;
		Toast.makeText(this, String.format(this.getString(R.string.strSeekingRate),
				Integer.valueOf(this.speed)), Toast.LENGTH_SHORT).show();
		trackInfo.m_iElapsedTime = Math.max(0, Math.min(trackInfo.m_iTotalTime,
				trackInfo.m_iElapsedTime + direction * 1000));
		if (!running) {
			this.seekExecutor = Executors.newSingleThreadExecutor();
			this.seekExecutor.execute(new AudioSeekCompleteRunnable(this));
		}
	}

	/**
	 * Leaves the step seek: the pending step then schedules no further one.
	 */
	final void endStepSeek() {
		this.speed = 1;
	}

	/**
	 * Runs on the first what 4, once the service has registered this player: the notification is
	 * removed (message 6), and the intent's list and index are made active and loaded into
	 * trackInfo, and the play button starts the track (state -1 sends command 10). Opened from the
	 * notification (CallFromNotification 1) while the service plays, it shows the track that plays
	 * (lptTrackId) and leaves it playing, as PlayerUI does.
	 */
	final void onServiceRegistered() {
		final Intent intent = this.getIntent();
		this.sendCommand(6);
		if (intent.getIntExtra(CTrackInfo.CALL_FROM_ID, 0) == 1
				&& this.prefs.getBoolean("IsPlaybackOn", false)) {
			trackInfo.m_iTrackId = intent.getIntExtra("lptTrackId", 0);
			this.commandFramework.Pellatia_Command_GetTrackInfo(trackInfo.m_iTrackId, trackInfo);
			trackInfo.m_iIsPlayed = 1;
			this.ready = true;
			refreshDisplay(this);
			return;
		}
		final String listName = intent.getStringExtra(this.playlistExtra);
		final int index = intent.getIntExtra(CTrackInfo.PLAYLIST_INDEX, 0);
		final int[] trackIds = new int[1];
		final int[] aux = new int[1];
		this.commandFramework.Pellatia_Command_SetActivePlayList(this.playlistId, listName, index);
		if (this.commandFramework.Pellatia_Command_GetTrackList(this.playlistId, listName, index,
				1, trackIds, aux) == 0) {
			trackInfo.m_iTrackId = trackIds[0];
			this.commandFramework.Pellatia_Command_GetTrackInfo(trackInfo.m_iTrackId, trackInfo);
			refreshDisplay(this);
			this.playButton.performClick();
		} else {
			Toast.makeText(this, String.format(this.getString(R.string.strWarningNoTracks),
					listName), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message 31: the track is prepared and, with this player registered, the service waits for
	 * it. Command 14 starts it (the UI only loads a track it means to play).
	 */
	final void startPlayback() {
		this.sendCommand(14);
	}

	@Override
	public void onCreate(final Bundle bundle) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		// The license gate: without an unlocked license this player does not start.
		if (PlayerUI.licenseState != 4) {
			Toast.makeText(this, R.string.strLicenseCheckResult, Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		this.setContentView(R.layout.main);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.commandFramework = AudioService.initFramework(this);
		this.commandFramework.Pellatia_Command_SetDecodingMode(101);
		trackInfo = new CTrackInfo();
		trackInfo.reset();
		this.playlistId = this.getIntent().getIntExtra(CTrackInfo.PLAYLIST_ID, 0);
		this.playButton = (ImageButton) this.findViewById(R.id.play);
		this.playButton.setOnClickListener(new AudioPlayPauseClickListener(this));
		final ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		prevButton.setOnClickListener(new AudioSkipBackClickListener(this));
		prevButton.setOnLongClickListener(new AudioSeekBackwardLongClickListener(this));
		final ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		nextButton.setOnClickListener(new AudioSkipForwardClickListener(this));
		nextButton.setOnLongClickListener(new PlayerSeekLongClickListener(this));
		this.seekBar = (SeekBar) this.findViewById(R.id.play_progress);
		this.seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
		this.seekBar.setOnClickListener(new AudioProgressRefreshClickListener(this));
		this.timeElapsedView = (TextView) this.findViewById(R.id.time_elapsed);
		this.findViewById(R.id.addBookmark).setOnClickListener(new AudioBookmarkClickListener());
		this.playMode = new RepeatButtonController((ImageButton) this.findViewById(R.id.repeat),
				this);
		new ShuffleButtonController((ImageButton) this.findViewById(R.id.shuffle),
				this.prefs.getInt("ShuffleOn", 0), this.commandFramework);
		this.replyMessenger = new Messenger(new AudioMessageHandler(this));
		this.serviceConnection = new AudioServiceConnection(this);
		// Started as PlayerUI starts it (ValidStart), then bound; AudioServiceConnection registers
		// this player and the service answers with what 4.
		final Intent intent = new Intent(this, AudioService.class);
		intent.putExtra("ValidStart", true);
		intent.putExtra(CTrackInfo.PLAYLIST_ID, this.playlistId);
		this.startService(intent);
		this.serviceBound = this.bindService(intent, this.serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * As PlayerUI.onPause: leaving the screen while playing sets IsPlaybackOn and hands the list
	 * and track to the service (message 3), which posts the notification. Otherwise the flag is
	 * cleared.
	 */
	@Override
	protected void onPause() {
		final SharedPreferences.Editor editor = this.prefs.edit();
		if (trackInfo.m_iIsPlayed == 1 && this.prefs.getBoolean("prefKeyBackground", true)
				&& this.speed == 1 && this.serviceMessenger != null) {
			editor.putBoolean("IsPlaybackOn", true);
			editor.commit();
			final Message msg = Message.obtain(null, 3);
			final Bundle data = new Bundle();
			data.putInt("PlayListId", this.playlistId);
			data.putString("PlayListName", this.getIntent().getStringExtra(this.playlistExtra));
			data.putInt("lptTrackId", trackInfo.m_iTrackId);
			msg.setData(data);
			msg.replyTo = this.replyMessenger;
			try {
				this.serviceMessenger.send(msg);
			} catch (RemoteException ex) {
			}
		} else {
			editor.putBoolean("IsPlaybackOn", false);
			editor.commit();
		}
		super.onPause();
	}

	/**
	 * Back in front, the notification that onPause had the service post is removed (message 6),
	 * as PlayerUI.resumePlayback does; before the service is connected nothing is sent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.sendCommand(6);
	}

	/**
	 * Unregisters (message 2) and unbinds, unless the handler already did. The service keeps
	 * playing on its own.
	 */
	@Override
	protected void onDestroy() {
		if (this.serviceBound) {
			this.sendCommand(2);
			this.unbindService(this.serviceConnection);
			this.serviceBound = false;
		}
		super.onDestroy();
	}
}
