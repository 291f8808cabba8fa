/*
 * Runs the playback screen of an audio player. onCreate checks storage, records version changes,
 * restores group-list state and builds the layout; unless it stops at a storage or license dialog,
 * it then calls initPlayer. initPlayer wires the menu, the call-state listener, the reply
 * Messenger, the service connection and the background tasks. resumePlayback reads the activity
 * intent's CallFromNotification, PlayListId, PlayListName, IndexNo and TrackTitle extras, together
 * with the IsPlaybackOn and last-played preferences, to keep, restore or switch the current track
 * through CCommandFramework calls. Listener classes and service handlers share state with this
 * class through package-private fields such as currentTrack, seekMode, seekDirection,
 * suppressAutoPlay and playListId. onPause saves the position and decides on background play, and
 * onDestroy releases schedulers, listeners and bitmaps.
 */
package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AAImageGridView;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.EffectsPreferences;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CommandEvent;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.RepeatButtonController;
import com.pellatia.utils.ResultCallback;
import com.pellatia.utils.SpectrumView;
import com.pellatia.utils.StatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Playback screen. It sizes its layout from the screen, talks to AudioService through Messengers,
 * and restores or switches the playing position from the activity intent. It also handles the
 * results of the bookmark, album-art and library screens. onStatus and onResult are driven by
 * menu.
 */
public class PlayerUI extends Activity implements StatusCallback, ResultCallback {
	/**
	 * Holds the result of PSec_InitTry in onCreate. A value of 1 shows the trial dialog with
	 * trialDaysOut[0] days, 2 shows the grace dialog, and 3 or any value other than 4 shows the
	 * expired dialog. Only 4 sets unlocked and lets onCreate reach initPlayer. onResult case 15
	 * also reads it to choose which market listing to open.
	 */
	public static int licenseState = 3;
	/**
	 * Static, so it survives activity recreation while the engine keeps running. It is cleared
	 * before each license check and set when licenseState is 4 or when the user answers a license
	 * dialog; ServiceStartTask waits for it. onConfigurationChanged does nothing while it is false.
	 */
	static boolean unlocked = false;
	static final byte[] obfuscationKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Both flags are reset on every onCreate and set when the stored prefAppVersionStr differs
	 * from the package versionName. legacyUpgrade is set only when the stored string parses to at
	 * most 2.1185; a string that fails to parse keeps the 2.1185f default.
	 */
	public static boolean legacyUpgrade = false;
	public static boolean versionChanged = false;
	private static int configChangeCount = 0;
	private static int createCount = 0;
	private static int destroyCount = 0;
	/**
	 * Holds the direction of the last changeTrack call: 0 for mode 0, otherwise the caller's
	 * direction as seen by the user, even when the engine was sent the reversed one.
	 * moveToNextGroup reads its sign to pick the previous or next folder or group and the matching
	 * toast, with 0 counting as next.
	 */
	public static int trackChangeDirection = 0;

	/**
	 * Loaded from R.anim.blink in initPlayer and started on the play button whenever the track
	 * state is 0 (in refreshTrackInfo and onConfigurationChanged).
	 */
	Animation blinkAnimation;
	UpdateTask updateTask;
	private boolean resumeEnabled;
	RepeatButtonController repeatToggle;
	ServiceConnection serviceConnection;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	/**
	 * Set to 1 in onCreate and in resumePlayback. onCreateContextMenu inflates R.menu.menu only
	 * while it is 1.
	 */
	private int menuState;
	private ImageButton effectsButton;
	private ImageButton infoButton;
	private ImageButton repeatButton;
	private ImageButton shuffleButton;
	private ImageButton nextButton;
	/**
	 * When true, the next resumePlayback skips its reload and autoplay work and just clears the
	 * flag in the branch it takes. When the activity is not in the foreground, resumePlayback
	 * clears the flag at once, so it has effect only during a foreground resume. It is set on
	 * return from child screens, by command 1 and in onSaveInstanceState.
	 */
	protected boolean suppressAutoPlay;
	String folderMessage;
	/**
	 * Album-art size that setupLayout computes. Portrait gives 80% of the screen width by 45% of
	 * the height; landscape gives 40% of the width by the full height. It is used both to load art
	 * and to save external art.
	 */
	int artWidth;
	int artHeight;
	private ImageButton prevButton;
	ImageButton nextFolderButton;
	ImageButton prevFolderButton;
	private TextView totalTimeView;
	private String appSourcePath;
	com.android.vending.licensing.k licenseChecker;
	Handler uiHandler;
	/**
	 * One-shot executor made by scheduleProgressUpdates. Each call replaces it with a new one, and
	 * clearTrackScheduler drops the reference.
	 */
	ScheduledExecutorService trackScheduler;
	/**
	 * Repeating executor created once in initPlayer. onDestroy shuts it down and waits up to
	 * timeoutMs for it to end.
	 */
	private ScheduledExecutorService progressScheduler;
	/**
	 * Seek state. seekMode 1 is normal playback, and each seekStep moves it 1→2→4→6→8; a step at 8
	 * or more resets it to 1. seekDirection is positive when the next button seeks, negative when
	 * the previous button seeks, and 0 outside seeking.
	 */
	protected int seekDirection;
	SharedPreferences prefs;
	/**
	 * The code treats playListId 19 as a folder list (folder buttons and a folder title line) and
	 * 15, 16 and 17 as group lists that use AudioArtistUI. List 13 ignores the stored reverse sort
	 * order in changeTrack. playListIndex is the current track's position in that list.
	 */
	protected int playListId;
	protected int playListIndex;
	/**
	 * Wraps PlayerMessageHandler. It is set as replyTo on the status (6), stop (2), list (18) and
	 * background (3) messages sent to serviceMessenger; the two message-17 sends carry no replyTo.
	 */
	Messenger replyMessenger;
	public CTrackInfo currentTrack;
	/**
	 * Created by AudioService.initFramework in onCreate, and again in onConfigurationChanged if it
	 * is null there. Almost every method here calls into it, so it must exist before setupPlayer,
	 * refreshTrackInfo or resumePlayback run.
	 */
	CCommandFramework commandFramework;
	BrowseState menu;
	ImageButton playButton;
	TextView trackInfoView;
	TextView timeElapsedView;
	SeekBar progressBar;
	SpectrumView spectrumView;
	/**
	 * Crossfade length in milliseconds, derived in resumePlayback from the crossfading preference
	 * and set to 0 under gapless playback.
	 */
	int crossfadeMs;
	protected int seekMode = 1;
	protected String playListName = "";
	/**
	 * True while bound. Each unbind path (back key, status 41, result 1006 and shutdownPlayback)
	 * checks it first and clears it after unbindService, so each binding is released once.
	 */
	boolean serviceBound = false;
	Messenger serviceMessenger = null;
	/**
	 * onResume reloads playback and onPause saves state only when this is true; until then both
	 * methods pass straight to super.
	 */
	boolean wasBound = false;
	int pendingCount = 0;
	/**
	 * Call-state text that onSaveInstanceState compares with "Ringing" and "Off Hook". It starts
	 * as "N/A", which matches neither.
	 */
	String callState = "N/A";
	int licenseStatus = 0;
	/**
	 * A non-zero value makes the next setupPlayer on a non-empty list show strLibraryModified once
	 * and reset it to 0.
	 */
	int libraryModified = 0;
	int pendingSeek = 0;
	/**
	 * Album-art cross-fade task. While it is non-null and the DoingCrossFade preference is true,
	 * updateAlbumArt shows its result bitmap instead of loading art. It is stopped wherever a
	 * played mark is cleared, cancelled for result 999 of request 9999, and stopped, cancelled and
	 * recycled in onDestroy.
	 */
	AlbumArtFadeTask crossFader = null;
	/**
	 * Cleared by command 1 and set again in each onResume. onSaveInstanceState resets seeking and
	 * suppresses autoplay when it is true or when the screen is off.
	 */
	boolean screenOn = true;
	boolean pendingToggle = true;
	private ImageButton timerButton = null;
	int failedTrackCount = 0;
	/**
	 * One-element out array that PSec_InitTry fills. Index 0 is formatted into the trial dialog
	 * message when licenseState is 1.
	 */
	private int[] trialDaysOut = new int[1];
	/**
	 * Result of PSec_Init in initPlayer; it stays -1 until initPlayer runs.
	 */
	int secInitResult = -1;
	/**
	 * When set to 1 by shutdownPlayback or by the license dialog's exits, onDestroy skips all of its
	 * cleanup.
	 */
	int exitState = 0;
	com.android.vending.licensing.g licenseClient = null;
	private boolean inForeground = false;
	/**
	 * Period of the repeating message-100 schedule, and the longest onDestroy waits for that
	 * executor to terminate.
	 */
	private int timeoutMs = 5000;
	/**
	 * refreshTrackInfo fills titleLines with folder, title, artist, album and genre lines, each
	 * only if non-empty and only when the list has tracks. titleIndex picks the line shown in
	 * trackInfoView.
	 */
	int titleIndex = 0;
	ArrayList titleLines = new ArrayList();
	int pendingIndex = 0;
	int pendingOffset = 0;
	/**
	 * Set by refreshTrackInfo when the track's total time is under 16000, which also switches the
	 * engine to the gapless defaults instead of the crossfade settings.
	 */
	boolean shortTrack = false;
	/**
	 * Set when storage is not mounted during onCreate. After that, onPause, onDestroy and
	 * onConfigurationChanged skip their work even if storage is mounted later, because each of
	 * them also checks this flag.
	 */
	private boolean noSdCard = false;
	Handler messageHandler;
	private View.OnClickListener effectsClick;
	/**
	 * Holds a picked image path only while requests 9993 and 9998 save external art; both reset it
	 * to "" afterwards.
	 */
	private String pendingPath;
	View.OnClickListener playClick;
	boolean trackChanged;
	boolean showFirstFolderMsg;
	View.OnClickListener prevFolderClick;
	View.OnClickListener nextFolderClick;
	private View.OnClickListener prevClick;
	private View.OnClickListener nextClick;
	private View.OnLongClickListener nextLongClick;
	private View.OnLongClickListener prevLongClick;
	/**
	 * Square size of the top and bottom bar buttons and the height of both bars, computed in
	 * setupLayout.
	 */
	private int titleBarHeight;

	/**
	 * The listeners are built here, before onCreate, so setupLayout can attach the same instances
	 * each time it rebuilds the views on a configuration change.
	 */
	public PlayerUI() {
		this.messageHandler = new UiMessageHandler(this);

		this.effectsClick = new EffectsMenuClickListener(this, R.id.puit_ib_effects);
		this.pendingPath = "";

		this.playClick = new PlayButtonClickListener(this);
		this.trackChanged = false;
		this.showFirstFolderMsg = true;

		this.prevFolderClick = new PreviousFolderClickListener(this);
		this.nextFolderClick = new NextFolderClickListener(this);

		this.prevClick = new PrevClickListener(this);
		this.nextClick = new NextClickListener(this);

		this.nextLongClick = new SeekForwardLongClickListener(this);
		this.prevLongClick = new SeekBackLongClickListener(this);

		this.titleBarHeight = 0;
	}

	/**
	 * viewId picks both the view and the icon. Any state other than exactly "OFF" selects the
	 * "on" icon, so a reverb environment name counts as on. An id not listed, or a view absent
	 * from the layout, leaves everything unchanged.
	 */
	private void setEffectIcon(final int viewId, final String state) {
		final LinearLayout linearLayout = (LinearLayout) this.findViewById(viewId);
		if (linearLayout != null) {
			linearLayout.setId(viewId);
			// A fresh EffectsMenuClickListener carrying viewId is attached on every call, so each
			// status-bar entry reports its own id when clicked.
			linearLayout.setOnClickListener(new EffectsMenuClickListener(this, viewId));
			int iconId = -1;
			switch (viewId) {
			case R.id.pui_esb_geq:
				if (state.compareTo("OFF") == 0) {
					iconId = R.drawable.effect_geq_off;
					break;
				}
				iconId = R.drawable.effect_geq_on;
				break;
			case R.id.pui_esb_bass:
				if (state.compareTo("OFF") == 0) {
					iconId = R.drawable.effect_tone_off;
					break;
				}
				iconId = R.drawable.effect_tone_on;
				break;
			case R.id.pui_esb_car:
				if (state.compareTo("OFF") == 0) {
					iconId = R.drawable.effect_car_off;
					break;
				}
				iconId = R.drawable.effect_car_on;
				break;
			case R.id.pui_esb_sw:
				if (state.compareTo("OFF") == 0) {
					iconId = R.drawable.effect_sw_off;
					break;
				}
				iconId = R.drawable.effect_sw_on;
				break;
			case R.id.pui_esb_reverb:
				if (state.compareTo("OFF") == 0) {
					iconId = R.drawable.effect_reverb_off;
					break;
				}
				iconId = R.drawable.effect_reverb_on;
				break;
			}
			if (iconId != -1) {
				((ImageView) linearLayout.findViewById(R.id.ivImage))
						.setImageResource(iconId);
			}
		}
	}

	/**
	 * The buttons lead to UnlockerMarketDialogListener, ConfirmExitDialogListener and
	 * EmpMarketDialogListener, and cancelling the dialog leads to CancelExitDialogListener.
	 * onCreate shows this dialog for licenseState 3 and for any value other than 1, 2 or 4, then
	 * returns without initPlayer.
	 */
	private void showTrialDialog(final Context currentContext) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				currentContext);
		builder.setTitle(this.getString(R.string.strWarning));
		builder.setIcon(R.drawable.icon);
		builder.setMessage(this.getString(R.string.strTrialExpiredMessage));
		builder.setPositiveButton(this.getString(R.string.strBuyIt),
				new UnlockerMarketDialogListener(this, currentContext));
		builder.setNeutralButton(this.getString(R.string.strquit),
				new ConfirmExitDialogListener(this, currentContext));
		builder.setNegativeButton(this.getString(R.string.strTryEMP),
				new EmpMarketDialogListener(this, currentContext));
		builder.setOnCancelListener(new CancelExitDialogListener(this,
				currentContext));
		builder.create().show();
	}

	/**
	 * Walks the tree depth first, clearing each background drawable's callback and then removing a
	 * group's children after they have been visited; the loop needs the children still attached
	 * while it recurses. A null view is ignored. onDestroy calls it on the root layout.
	 */
	private void releaseViews(final View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
				this.releaseViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Sends a track change to the engine. A stored sort order of 1 reverses direction, except on
	 * list 13. In mode 0 with repeat mode 2 nothing changes: a playing track restarts through
	 * Stop(0) and Play with its id, and any other state gets Stop(1). Example: direction 1 with
	 * reverse order on list 16 sends -1 to the engine, while trackChangeDirection becomes -1 × -1
	 * = 1, so moveToNextGroup still moves forward. trackChanged makes the next refresh pick the
	 * folder list's title line.
	 */
	static void changeTrack(final PlayerUI ui, int direction, final int mode) {
		int reverseMode = ui.menu.loadSortOrder();
		if (ui.playListId == 13) {
			reverseMode = 0;
		}
		if (reverseMode == 1) {
			direction *= -1;
		}
		if (mode == 0) {
			if (ui.repeatToggle.getRepeatMode() == 2) {
				if (ui.currentTrack.m_iIsPlayed == 1) {
					ui.commandFramework.Pellatia_Command_Stop(0);
					ui.commandFramework
							.Pellatia_Command_Play(ui.currentTrack.m_iTrackId);
					return;
				}
				ui.commandFramework.Pellatia_Command_Stop(1);
				return;
			}
			trackChangeDirection = 0;
		} else if (reverseMode == 1
				&& (ui.playListId == 19 || ui.playListId == 16
						|| ui.playListId == 15 || ui.playListId == 17)) {
			trackChangeDirection = direction * -1;
		} else {
			trackChangeDirection = direction;
		}
		ui.commandFramework.Pellatia_Command_ChangeTrack(direction, mode);
		ui.trackChanged = true;
	}

	/**
	 * Enables or disables play, next, previous and effects together; the folder, repeat, shuffle
	 * and info buttons are left as they are. Callers disable them when the list has no tracks.
	 */
	private void setControlsEnabled(final boolean enabled) {
		this.playButton.setEnabled(enabled);
		this.nextButton.setEnabled(enabled);
		this.prevButton.setEnabled(enabled);
		this.effectsButton.setEnabled(enabled);
	}

	static void updateReverbIcon(final PlayerUI ui, final String reverbName) {
		ui.setEffectIcon(R.id.pui_esb_reverb, reverbName);
	}

	/**
	 * Drops the one-shot scheduler reference and always returns null, so a caller can assign the
	 * result in the same expression.
	 */
	static ScheduledExecutorService clearTrackScheduler(final PlayerUI ui) {
		ui.trackScheduler = null;
		return null;
	}

	/**
	 * mode becomes "bm_mode" and the request code is mode + 9996: 0 gives 9996 (load) and 1 gives
	 * 9997.
	 * Both codes are handled in onActivityResult.
	 */
	private void openBookmarks(final int mode) {
		// A bookmark screen needs a non-empty list and a real track id, where -1 marks no track.
		if (this.commandFramework.Pellatia_Command_GetTrackCount(
				this.playListId, this.playListName) <= 0
				|| this.currentTrack.m_iTrackId == -1) {
			Toast.makeText(this.getApplicationContext(),
					R.string.strBookmarkAddNotAllowed, Toast.LENGTH_SHORT).show();
			return;
		}
		// GetAudioBookmarks writes the bookmark count into countOut[0]. With zero, a toast
		// replaces the screen, so neither request code is started.
		final int[] countOut = new int[1];
		this.commandFramework.Pellatia_Command_GetAudioBookmarks(
				this.currentTrack.m_iTrackId, countOut);
		if (countOut[0] <= 0) {
			Toast.makeText(this, this.getString(R.string.strBookmarkNone), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		this.resetSeek();
		final Intent intent = new Intent();
		intent.setClassName(this.getString(R.string.strPackageName),
				"com.pellatia.playerui.BookmarkUI");
		intent.putExtra("track_id", this.currentTrack.m_iTrackId);
		intent.putExtra("bm_mode", mode);
		this.startActivityForResult(intent, mode + 9996);
	}

	/**
	 * Posting to uiHandler runs the toast on the thread that created the handler, the UI thread in
	 * initPlayer, so callers on other threads can report status. uiHandler exists only after
	 * initPlayer.
	 */
	static void postStatus(final PlayerUI ui, final String message) {
		ui.uiHandler.post(new ToastRunnable(ui, message));
	}

	/**
	 * Loads the track at playListIndex of the current list into currentTrack and shows its art. It
	 * returns 0 on success, -1 for an empty list, or the first non-zero result of GetTrackList or
	 * GetTrackInfo. currentTrack is reset in both branches, so a failed lookup leaves it cleared
	 * rather than holding the previous track. Callers treat any non-zero result as no tracks and
	 * disable the controls.
	 */
	private int setupPlayer() {
		int result = -1;
		final int trackCount = this.commandFramework
				.Pellatia_Command_GetTrackCount(this.playListId, this.playListName);
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();
		if (trackCount > 0) {
			this.currentTrack.reset();
			if (this.libraryModified != 0) {
				Toast.makeText(this, R.string.strLibraryModified, Toast.LENGTH_SHORT).show();
				this.libraryModified = 0;
			}
			this.commandFramework.Pellatia_Command_SetActivePlayList(
					this.playListId, this.playListName, this.playListIndex);
			final int[] trackIds = new int[1];
			final int[] aux = new int[1];
			// Asks for one track starting at playListIndex. trackIds[0] receives its id.
			result = this.commandFramework.Pellatia_Command_GetTrackList(
					this.playListId, this.playListName, this.playListIndex, 1,
					trackIds, aux);
			if (result != 0) {
				CTrackInfo.trace();
			} else {
				this.currentTrack.m_iTrackId = trackIds[0];
				CTrackInfo.trace();
				result = this.commandFramework.Pellatia_Command_GetTrackInfo(
						this.currentTrack.m_iTrackId, this.currentTrack);
				if (result != 0) {
					CTrackInfo.trace();
				} else {
					CTrackInfo.trace();
					this.updateAlbumArt();
				}
			}
		} else {
			this.currentTrack.reset();
			this.spectrumView.setNullAlbumArt();
		}
		return result;
	}

	private void setupLayout() {
		// The theme is applied before setContentView, because an activity theme affects only views
		// inflated after it is set.
		PreferencesUI.applyTheme(this);
		this.setContentView(R.layout.playbackui_main);
		final int orientation = this.getResources().getConfiguration().orientation;
		final RelativeLayout artArea = (RelativeLayout) this
				.findViewById(R.id.pui_layout3);
		// Fixed id so the portrait branch below can place pui_layout2 under the art area with
		// addRule(RelativeLayout.BELOW, 12333). Both ids must match.
		artArea.setId(12333);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// The bar height is 10% of the screen height, clamped to between MIN_LAYOUT_HEIGHT and
		// twice that; on an 800-pixel-high screen it is 80 before clamping.
		this.titleBarHeight = (int) (CTrackInfo.getScreenHeight(this) * 0.1);
		if (this.titleBarHeight < CTrackInfo.MIN_LAYOUT_HEIGHT) {
			this.titleBarHeight = CTrackInfo.MIN_LAYOUT_HEIGHT;
		}
		if (this.titleBarHeight > CTrackInfo.MIN_LAYOUT_HEIGHT * 2) {
			this.titleBarHeight = CTrackInfo.MIN_LAYOUT_HEIGHT * 2;
		}
		final RelativeLayout topBar = (RelativeLayout) this
				.findViewById(R.id.pui_topbar);
		final ViewGroup.LayoutParams topBarParams = topBar
				.getLayoutParams();
		topBarParams.height = this.titleBarHeight;
		topBar.setLayoutParams(topBarParams);
		this.trackInfoView = (TextView) this
				.findViewById(R.id.puit_tv_trackInfo);
		this.effectsButton = (ImageButton) this
				.findViewById(R.id.puit_ib_effects);
		final ViewGroup.LayoutParams effectsParams = this.effectsButton
				.getLayoutParams();
		effectsParams.width = this.titleBarHeight;
		effectsParams.height = this.titleBarHeight;
		this.effectsButton.setLayoutParams(effectsParams);
		this.effectsButton.setOnClickListener(this.effectsClick);
		this.infoButton = (ImageButton) this.findViewById(R.id.puit_ib_info);
		final ViewGroup.LayoutParams infoParams = this.infoButton
				.getLayoutParams();
		infoParams.width = this.titleBarHeight;
		infoParams.height = this.titleBarHeight;
		this.infoButton.setLayoutParams(infoParams);
		this.infoButton.setOnClickListener(new PlayAllClickListener(this));
		final int barHeight = this.titleBarHeight;
		final RelativeLayout bottomBar = (RelativeLayout) this
				.findViewById(R.id.pui_bottombar);
		final ViewGroup.LayoutParams bottomBarParams = bottomBar
				.getLayoutParams();
		bottomBarParams.height = barHeight;
		bottomBar.setLayoutParams(bottomBarParams);
		this.repeatButton = (ImageButton) this
				.findViewById(R.id.puib_ib_repeat);
		final ViewGroup.LayoutParams repeatParams = this.repeatButton
				.getLayoutParams();
		repeatParams.height = barHeight;
		repeatParams.width = barHeight;
		this.repeatButton.setLayoutParams(repeatParams);
		this.repeatToggle = new RepeatButtonController(this.repeatButton,
				this.getApplicationContext());
		this.shuffleButton = (ImageButton) this
				.findViewById(R.id.puib_ib_shuffle);
		final ViewGroup.LayoutParams shuffleParams = this.shuffleButton
				.getLayoutParams();
		shuffleParams.height = barHeight;
		shuffleParams.width = barHeight;
		this.shuffleButton.setLayoutParams(shuffleParams);
		this.shuffleButton.setOnClickListener(new ShuffleToggleListener(this));
		this.totalTimeView = (TextView) this.findViewById(R.id.puib_tv_timeTotal);
		this.timeElapsedView = (TextView) this
				.findViewById(R.id.puib_tv_timeElapsed);
		this.progressBar = (SeekBar) this.findViewById(R.id.puib_sb_progress);
		final ViewGroup.LayoutParams progressParams = this.progressBar
				.getLayoutParams();
		// The seek bar keeps its layout height unless that is under half of MIN_LAYOUT_HEIGHT, in
		// which case it is raised to that half.
		if (progressParams.height < CTrackInfo.MIN_LAYOUT_HEIGHT / 2) {
			progressParams.height = CTrackInfo.MIN_LAYOUT_HEIGHT / 2;
		}
		this.progressBar.setLayoutParams(progressParams);
		this.progressBar
				.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
		this.progressBar.setOnClickListener(new SeekBarClickListener(this));
		this.spectrumView = (SpectrumView) artArea
				.findViewById(R.id.spectrum_view);
		// Portrait: the art container is full width and 45% of the height, and
		// the spectrum view is 80% of the width. Example on 480×800: container 480×360, spectrum
		// 384×360.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.artWidth = CTrackInfo.getScreenWidth(this);
			this.artHeight = (int) (0.45 * CTrackInfo.getScreenHeight(this));
			final ViewGroup.LayoutParams artAreaParams = artArea
					.getLayoutParams();
			artAreaParams.width = this.artWidth;
			artAreaParams.height = this.artHeight;
			artArea.setLayoutParams(artAreaParams);
			final ViewGroup.LayoutParams spectrumParams = this.spectrumView
					.getLayoutParams();
			// artWidth is overwritten with the spectrum width here, so album art is later loaded
			// and saved at 80% of the screen width while the container stays full width.
			this.artWidth = (int) (0.8f * CTrackInfo.getScreenWidth(this));
			spectrumParams.width = this.artWidth;
			spectrumParams.height = this.artHeight;
			this.spectrumView.setLayoutParams(spectrumParams);
		} else {
			// Landscape: art takes 40% of the width and the full height.
			this.artHeight = CTrackInfo.getScreenHeight(this);
			this.artWidth = (int) (0.4f * CTrackInfo.getScreenWidth(this));
			final ViewGroup.LayoutParams artAreaParams = artArea
					.getLayoutParams();
			artAreaParams.width = this.artWidth;
			artAreaParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			artArea.setLayoutParams(artAreaParams);
			final ViewGroup.LayoutParams spectrumParams = this.spectrumView
					.getLayoutParams();
			spectrumParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			spectrumParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			this.spectrumView.setLayoutParams(spectrumParams);
		}
		final RelativeLayout controlArea = (RelativeLayout) this
				.findViewById(R.id.pui_layout2);
		final RelativeLayout controlBar = (RelativeLayout) controlArea
				.findViewById(R.id.pui_controlbar);
		final DisplayMetrics densityMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
				.getMetrics(densityMetrics);
		// The play button cap is 128 dp in pixels, for example 192 at density 1.5. Each branch
		// below raises it to half the free height when that is larger.
		int maxPlaySize = (int) (128.0 * densityMetrics.density);
		final Display defaultDisplay = this.getWindowManager()
				.getDefaultDisplay();
		final int width = defaultDisplay.getWidth();
		this.prevButton = (ImageButton) controlBar.findViewById(R.id.puic_ib_previous);
		this.prevButton.setOnClickListener(this.prevClick);
		this.prevButton.setOnLongClickListener(this.prevLongClick);
		this.prevButton.setImageResource(R.drawable.prev_button);
		this.prevFolderButton = (ImageButton) controlBar.findViewById(R.id.puic_ib_previous_folder);
		this.prevFolderButton.setOnClickListener(this.prevFolderClick);
		this.nextFolderButton = (ImageButton) controlBar.findViewById(R.id.puic_ib_next_folder);
		this.nextFolderButton.setOnClickListener(this.nextFolderClick);
		this.playButton = (ImageButton) controlBar.findViewById(R.id.puic_ib_play);
		this.playButton.setOnClickListener(this.playClick);
		this.playButton.setImageResource(R.drawable.play_button);
		this.nextButton = (ImageButton) controlBar.findViewById(R.id.puic_ib_next);
		this.nextButton.setOnClickListener(this.nextClick);
		this.nextButton.setOnLongClickListener(this.nextLongClick);
		this.nextButton.setImageResource(R.drawable.next_button);
		this.timerButton = (ImageButton) this.findViewById(R.id.puib_ib_Timer);
		this.updateTimerAnimation();
		// Landscape controls use the width left beside the art (freeWidth) and at most 45% of the
		// height (freeHeight). Play button = min(freeWidth/2, freeHeight, maxPlaySize). Side
		// buttons = min(half the play button, 20% of freeWidth). Example on 800×480 at density
		// 1.5: freeWidth = 480, freeHeight = 216, maxPlaySize = 192, so play is 240, then 216,
		// then 192, and the side buttons are 96.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final int freeWidth = width - this.artWidth;
			int freeHeight = (int) (0.45 * defaultDisplay.getHeight());
			if (freeHeight / 2 > maxPlaySize) {
				maxPlaySize = freeHeight / 2;
			}
			final ViewGroup.LayoutParams playParams = this.playButton.getLayoutParams();
			// When half the free width is smaller than freeHeight, freeHeight shrinks to it, so
			// the control area set below is never taller than the play button's width.
			playParams.width = (int) (freeWidth * 0.5);
			if (playParams.width >= freeHeight) {
				playParams.width = freeHeight;
			} else {
				freeHeight = playParams.width;
			}
			playParams.height = playParams.width;
			if (playParams.height > maxPlaySize) {
				playParams.width = maxPlaySize;
				playParams.height = maxPlaySize;
			}
			final int playSize = playParams.width;
			this.playButton.setLayoutParams(playParams);
			int sideSize;
			if (playSize * 0.5 <= freeWidth * 0.2) {
				sideSize = (int) (playSize * 0.5);
			} else {
				sideSize = (int) (freeWidth * 0.2);
			}
			final ViewGroup.LayoutParams nextParams = this.nextButton.getLayoutParams();
			nextParams.width = sideSize;
			nextParams.height = nextParams.width;
			this.nextButton.setLayoutParams(nextParams);
			final ViewGroup.LayoutParams prevParams = this.prevButton.getLayoutParams();
			prevParams.width = sideSize;
			prevParams.height = prevParams.width;
			this.prevButton.setLayoutParams(prevParams);
			final LinearLayout statusBar = (LinearLayout) this.findViewById(R.id.pui_effectstatusbar);
			final ViewGroup.LayoutParams statusBarParams = statusBar.getLayoutParams();
			// The effect status bar becomes a square of 15% of the screen height; a 480-high
			// landscape screen gives 72.
			statusBarParams.width = (statusBarParams.height = (int) (defaultDisplay.getHeight() * 0.15));
			statusBar.setLayoutParams(statusBarParams);
			final ViewGroup.LayoutParams controlAreaParams = controlArea.getLayoutParams();
			controlAreaParams.width = freeWidth;
			controlAreaParams.height = freeHeight;
			controlArea.setLayoutParams(controlAreaParams);
		} else {
			// In portrait the free height is whatever remains below two bars, the art and 35 more
			// pixels. Example on 480×800 with an 80 bar and density 1.5: 800 - (160 + 360 + 35) =
			// 245. The play button is min(240, 245) = 240, capped to 192, and the side buttons are
			// min(96, 96) = 96.
			final int freeHeight = this.getWindowManager().getDefaultDisplay().getHeight() - (this.titleBarHeight * 2 + this.artHeight + 35);
			if (freeHeight / 2 > maxPlaySize) {
				maxPlaySize = freeHeight / 2;
			}
			final ViewGroup.LayoutParams playParams = this.playButton.getLayoutParams();
			playParams.width = (int) (width * 0.5);
			if (playParams.width >= freeHeight) {
				playParams.width = freeHeight;
			}
			playParams.height = playParams.width;
			if (playParams.height > maxPlaySize) {
				playParams.width = maxPlaySize;
				playParams.height = maxPlaySize;
			}
			final int playSize = playParams.width;
			this.playButton.setLayoutParams(playParams);
			int sideSize;
			if (playSize * 0.5 <= width * 0.2) {
				sideSize = (int) (playSize * 0.5);
			} else {
				sideSize = (int) (width * 0.2);
			}
			final ViewGroup.LayoutParams nextParams = this.nextButton.getLayoutParams();
			nextParams.width = sideSize;
			nextParams.height = nextParams.width;
			this.nextButton.setLayoutParams(nextParams);
			final ViewGroup.LayoutParams prevParams = this.prevButton.getLayoutParams();
			prevParams.width = sideSize;
			prevParams.height = prevParams.width;
			this.prevButton.setLayoutParams(prevParams);
			final RelativeLayout.LayoutParams controlAreaParams = (RelativeLayout.LayoutParams) controlArea.getLayoutParams();
			controlAreaParams.addRule(RelativeLayout.BELOW, 12333);
			controlAreaParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			controlArea.setLayoutParams(controlAreaParams);
		}
		// Taps are turned off, but the long-click listener set last makes the view long-clickable
		// again, so a long press still opens the track menu. The spectrum view is handed the next
		// and previous buttons plus two nulls.
		this.spectrumView.setClickable(false);
		this.spectrumView.setPreference(this.prefs);
		this.spectrumView.setSwipeButtons(this.nextButton, this.prevButton,
				null, null);
		this.spectrumView.setOnLongClickListener(new TrackMenuLongClickListener(
				this));
	}

	/**
	 * With the timer preference on, the timer button is shown and fades 1→0 over 500 ms,
	 * repeats forever and reverses, giving a 1 s blink. Off hides it as INVISIBLE,
	 * which keeps its layout space.
	 */
	private void updateTimerAnimation() {
		if (this.prefs.getBoolean(this.getString(R.string.prefKeyTimer), false)) {
			final Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500L);
			animation.setInterpolator(new LinearInterpolator());
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			this.timerButton.setVisibility(View.VISIBLE);
			this.timerButton.startAnimation(animation);
		} else if (this.timerButton != null) {
			this.timerButton.clearAnimation();
			this.timerButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Without a crossFader, or with one while DoingCrossFade is false, the art is loaded at
	 * artWidth×artHeight and recycled right after it is handed to setAlbumArtImage. During a
	 * cross-fade the fader's result bitmap is shown instead and is not recycled here. Any
	 * exception, including one from the art loader, falls back to the default art. A null
	 * spectrumView means nothing is shown.
	 */
	final void updateAlbumArt() {
		try {
			if (this.crossFader == null) {
				if (this.spectrumView != null) {
					final Bitmap albumArt = AlbumArtFadeTask.getAlbumArtImage(this,
							this.commandFramework,
							this.currentTrack.m_iTrackId, this.artWidth,
							this.artHeight);
					if (albumArt != null) {
						this.spectrumView.setAlbumArtImage(albumArt);
						albumArt.recycle();
					}
				}
			} else if (this.prefs.getBoolean("DoingCrossFade", false)) {
				if (this.spectrumView != null) {
					this.crossFader.setSpectrumView(this.spectrumView);
					final Bitmap resultBitmap = this.crossFader.getResultBitmap();
					this.spectrumView.setAlbumArtImage(resultBitmap);
				}
			} else if (this.spectrumView != null) {
				final Bitmap albumArt = AlbumArtFadeTask.getAlbumArtImage(this,
						this.commandFramework, this.currentTrack.m_iTrackId,
						this.artWidth, this.artHeight);
				if (albumArt != null) {
					this.spectrumView.setAlbumArtImage(albumArt);
					albumArt.recycle();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (this.spectrumView != null) {
				final Bitmap defaultAlbumArt = CTrackInfo
						.getDefaultAlbumArt(this);
				this.spectrumView.setAlbumArtImage(defaultAlbumArt);
			}
		}
	}

	/**
	 * Moves to the adjacent folder or group. List 19 clicks the previous or next folder button by
	 * the sign of trackChangeDirection. Lists 15 to 17 stop a track marked played, ask
	 * AudioArtistUI for the adjacent group name and rewrite the activity intent with
	 * CallFromNotification 0 and an empty TrackTitle, so resumePlayback loads that group. An empty
	 * name only shows an error toast. Every list, including all others, ends with the next or
	 * previous toast.
	 */
	static void moveToNextGroup(final PlayerUI ui) {
		if (ui.playListId == 19) {
			if (trackChangeDirection < 0) {
				ui.prevFolderClick.onClick(ui.prevFolderButton);
			} else {
				ui.nextFolderClick.onClick(ui.nextFolderButton);
			}
		} else if (ui.playListId == 16 || ui.playListId == 15
				|| ui.playListId == 17) {
			if (ui.currentTrack.m_iTrackPlayed == 1) {
				CTrackInfo.trace();
				if (ui.crossFader != null) {
					ui.crossFader.stop();
				}
				ui.currentTrack.m_iTrackPlayed = 0;
				ui.commandFramework.Pellatia_Command_Stop(1);
			}
			final String groupName = AudioArtistUI.advanceTrack(ui.playListId,
					trackChangeDirection);
			CTrackInfo.trace();
			CTrackInfo.trace();
			if (groupName.length() != 0) {
				ui.resetSeek();
				// A reverse sort order starts the new group at its last track, so a group of 12
				// tracks starts at index 11; otherwise it starts at 0.
				final int index = ui.menu.loadSortOrder() == 1 ? AudioArtistUI
						.getCurrentTrackCount() - 1 : 0;
				final Intent intent = ui.getIntent();
				intent.putExtra("PlayListName", groupName);
				intent.putExtra("PlayListId", ui.playListId);
				intent.putExtra("IndexNo", index);
				intent.putExtra("CallFromNotification", 0);
				intent.putExtra("TrackTitle", "");
				ui.setIntent(intent);
				ui.resumePlayback();
			} else {
				Toast.makeText(ui, "SOMETHING WRONG IN MOVE TO NEXT GROUP.", Toast.LENGTH_LONG)
						.show();
			}
		}
		if (trackChangeDirection >= 0) {
			Toast.makeText(ui,
					ui.getString(R.string.strNextGroupTrackPlayed), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ui,
					ui.getString(R.string.strPrevGroupTrackPlayed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only outside seek mode. Sends message 101 once after 500 ms on a new single-thread executor,
	 * shut down at once so its thread ends after that. Each call replaces the previous reference.
	 */
	private void scheduleProgressUpdates() {
		if (this.seekMode == 1) {
			CTrackInfo.trace();
			this.trackScheduler = Executors.newSingleThreadScheduledExecutor();
			this.trackScheduler.schedule(new MessageSendRunnable(this, 101),
					500L, TimeUnit.MILLISECONDS);
			this.trackScheduler.shutdown();
		}
	}

	/**
	 * The car icon is always shown as off. Reverb passes its environment name through, so any name
	 * but "OFF" lights it.
	 */
	final void updateEffectIcons() {
		this.setEffectIcon(R.id.pui_esb_geq,
				EffectsPreferences.isEqEnabled(this.prefs) ? "ON" : "OFF");
		this.setEffectIcon(R.id.pui_esb_bass,
				EffectsPreferences.isToneEnabled(this.prefs) ? "ON" : "OFF");
		this.setEffectIcon(R.id.pui_esb_car, "OFF");
		this.setEffectIcon(R.id.pui_esb_sw,
				EffectsPreferences.isSwEnabled(this.prefs) ? "ON" : "OFF");
		final String reverbName = EffectsPreferences
				.getReverbEnvironmentName(this.prefs);
		this.setEffectIcon(R.id.pui_esb_reverb, reverbName);
	}

	/**
	 * Rebuilds what the screen shows from currentTrack and preferences: the shuffle and repeat
	 * buttons, the folder buttons, the title line, the play or pause icon and blink, the seek
	 * icons, the progress bar and times, and the engine's gapless or crossfade setting. It reads
	 * currentTrack as it stands, so callers load track info before calling it.
	 */
	final void refreshTrackInfo() {
		this.updateShuffleState();
		this.repeatToggle.loadRepeatMode();
		this.repeatToggle.setRepeatMode(this.repeatToggle.getRepeatMode());
		String folderLine;
		if (this.playListId == 19) {
			this.nextFolderButton.setVisibility(View.VISIBLE);
			this.prevFolderButton.setVisibility(View.VISIBLE);
			folderLine = this.getString(R.string.strTI_Folder) + this.playListName;
		} else {
			this.nextFolderButton.setVisibility(View.INVISIBLE);
			this.prevFolderButton.setVisibility(View.INVISIBLE);
			FolderViewUI.resetState();
			folderLine = "";
		}
		this.titleLines.clear();
		this.titleIndex = 0;
		this.trackInfoView.setText("");
		if (this.commandFramework.Pellatia_Command_GetTrackCount(this.playListId,
				this.playListName) > 0) {
			if (folderLine.length() != 0) {
				this.titleLines.add(folderLine);
			}
			if (this.currentTrack.m_sTitle.length() != 0) {
				this.titleLines.add(this.getString(R.string.strTI_Title) + this.currentTrack.m_sTitle);
			}
			if (this.currentTrack.m_sArtist.length() != 0) {
				this.titleLines.add(this.getString(R.string.strTI_Artist) + this.currentTrack.m_sArtist);
			}
			if (this.currentTrack.m_sAlbum.length() != 0) {
				this.titleLines.add(this.getString(R.string.strTI_Album) + this.currentTrack.m_sAlbum);
			}
			if (this.currentTrack.m_sGenre.length() != 0) {
				this.titleLines.add(this.getString(R.string.strTI_Genre) + this.currentTrack.m_sGenre);
			}
		}
		// On a folder list, the first refresh after a track change shows the second line, which is
		// the title when the track has one because the folder line comes first. The flag is
		// consumed here either way.
		if (this.trackChanged) {
			this.trackChanged = false;
			if (this.playListId == 19) {
				this.titleIndex = 1;
			}
		}
		if (this.titleLines.size() > 0) {
			this.trackInfoView.setText((CharSequence) this.titleLines
					.get(this.titleIndex));
		}
		// Track state 1 shows pause, resumes the spectrum and sends message 101 to messageHandler.
		// State 0 shows a blinking play icon, and any other value, such as -1, a steady one. Both
		// non-playing states pause and hide the spectrum.
		if (this.currentTrack.m_iIsPlayed == 1) {
			this.playButton.setImageResource(R.drawable.pause_button);
			this.playButton.clearAnimation();
			if (this.spectrumView != null) {
				this.spectrumView.setSpectrumPaused(false);
				final Message msg = Message.obtain(this.messageHandler, 101);
				this.messageHandler.sendMessage(msg);
			}
		} else {
			this.playButton.setImageResource(R.drawable.play_button);
			if (this.currentTrack.m_iIsPlayed == 0) {
				this.playButton.startAnimation(this.blinkAnimation);
			} else {
				this.playButton.clearAnimation();
			}
			if (this.spectrumView != null) {
				this.spectrumView.setSpectrumPaused(true);
				this.spectrumView.setShowSpectrum(false);
			}
		}
		// While seeking, the rate icon replaces the next or previous icon, and a playing track
		// shows the play icon, the same as seekStep sets them.
		if (this.seekMode != 1) {
			final int seekDrawable = CTrackInfo.getSeekDrawable(this.seekMode,
					this.seekDirection);
			if (this.seekDirection > 0) {
				this.nextButton.setImageResource(seekDrawable);
			} else {
				this.prevButton.setImageResource(seekDrawable);
			}
			if (this.currentTrack.m_iIsPlayed == 1) {
				this.playButton.setImageResource(R.drawable.play_button);
			}
		}
		this.progressBar.setMax(this.currentTrack.m_iTotalTime);
		this.progressBar.setProgress(this.currentTrack.m_iElapsedTime);
		final String totalText = this.currentTrack.getTotalText();
		this.totalTimeView.setText(totalText);
		final String elapsedText = this.currentTrack.getElapsedText();
		this.timeElapsedView.setText(elapsedText);
		// A track whose total time is under 16000, for example 15000, gets the gapless defaults
		// and shortTrack true; longer ones reapply the crossfade preferences.
		if (this.currentTrack.m_iTotalTime < 16000) {
			EffectsPreferences.applyGaplessDefault(this.commandFramework);
			this.shortTrack = true;
		} else {
			EffectsPreferences.applyCrossFadeSettings(this.prefs,
					this.commandFramework);
			this.shortTrack = false;
		}
	}

	/**
	 * Sends message 6 with replyTo so the service can answer through PlayerMessageHandler. It does
	 * nothing while serviceMessenger is still null, and a RemoteException is only printed.
	 */
	final void sendStatusToService() {
		if (this.serviceMessenger != null) {
			final Message msg = Message.obtain(null, 6);
			msg.replyTo = this.replyMessenger;
			try {
				this.serviceMessenger.send(msg);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Turns track state 0 into -1 and leaves state 1 alone. For a track marked played, it stops
	 * the cross-fader and clears the mark.
	 */
	static void markPaused(final PlayerUI ui) {
		if (ui.currentTrack.m_iIsPlayed == 0) {
			ui.currentTrack.m_iIsPlayed = -1;
		}
		if (ui.currentTrack.m_iTrackPlayed == 1) {
			if (ui.crossFader != null) {
				ui.crossFader.stop();
			}
			ui.currentTrack.m_iTrackPlayed = 0;
		}
	}

	static void showMenuDialog(final PlayerUI ui) {
		ui.menu.buildSubListDialog(new SubListSelectionListener(ui)).show();
	}

	static void startLicenseCheck(final PlayerUI ui) {
		ui.setProgressBarIndeterminateVisibility(true);
		ui.licenseClient.a(ui.licenseChecker);
	}

	/**
	 * Order matters: menu is built before anything can call back into it, and
	 * replyMessenger exists before the service connection and start task, so outgoing messages can
	 * carry replyTo.
	 */
	public final void initPlayer() {
		this.menu = new BrowseState(2, this);
		this.menu.setStatusCallback(this);
		this.menu.setInflater(this.getLayoutInflater());
		this.menu.setResultCallback(this);
		this.menu.setHideOnClick();
		this.menu.setColumnsPortrait(4);
		this.menu.setColumnsLandscape(4);
		this.menu.buildPlayerMenu();
		this.telephonyManager = (TelephonyManager) this
				.getSystemService("phone");
		this.secInitResult = this.commandFramework.PSec_Init(
				this.getApplicationContext(), this.getContentResolver(),
				"/data/");
		this.phoneStateListener = new PlayerPhoneStateListener(this);
		this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		this.replyMessenger = new Messenger(new PlayerMessageHandler(this));
		this.serviceConnection = new PlayerServiceConnection(this);
		this.updateTask = new UpdateTask(this, (byte) 0);
		this.updateTask.setContext(this);
		this.updateTask.execute(new Context[] { this });
		new ServiceStartTask(this).execute(new Context[] { this });
		this.blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
		this.progressScheduler = Executors.newSingleThreadScheduledExecutor();
		// Message 100 is sent every timeoutMs (5000), first after one period, until onDestroy
		// shuts the executor down.
		this.progressScheduler.scheduleAtFixedRate(new MessageSendRunnable(
				this, 100), this.timeoutMs, this.timeoutMs,
				TimeUnit.MILLISECONDS);
		this.uiHandler = new Handler();
		CTrackInfo.trace();
		CTrackInfo.trace();
		QuickAction.showHints(this.prefs, this);
		CTrackInfo.trace();
	}

	/**
	 * Leaves the service without finishing the activity. It sends message 2, unbinds, clears
	 * IsPlaybackOn and sets the track state to -1. exitState is stored first, before anything that
	 * could throw. A RemoteException on send is ignored and the unbind still happens.
	 */
	public final void shutdownPlayback(final int exitCode) {
		CTrackInfo.trace();
		this.exitState = exitCode;
		if (this.serviceBound) {
			if (this.serviceMessenger != null) {
				try {
					final Message msg = Message.obtain(null, 2);
					msg.replyTo = this.replyMessenger;
					this.serviceMessenger.send(msg);
				} catch (RemoteException ex) {
				}
			}
			this.unbindService(this.serviceConnection);
			this.serviceBound = false;
			CTrackInfo.trace();
		}
		final SharedPreferences.Editor editor = this.prefs.edit();
		editor.putBoolean("IsPlaybackOn", false);
		editor.commit();
		if (this.currentTrack != null) {
			this.currentTrack.m_iIsPlayed = -1;
		}
		CTrackInfo.trace();
	}

	/**
	 * Every command first leaves seek mode. Cases that return (10, 15, 17, 18, 19) skip
	 * menu.handleAction; the others fall through to it.
	 */
	@Override
	public final void onResult(final CommandEvent commandEvent) {
		final int command = commandEvent.getCommandId();
		this.resetSeek();
		switch (command) {
		case 1:
			this.screenOn = false;
			this.suppressAutoPlay = true;
			break;
		// Saves the current list, index, track id, elapsed time and tags as last played. Scanning
		// is set from whether the track is playing, before handleAction(2) runs.
		case 2: {
			if (this.currentTrack.m_iIsPlayed == 1) {
				this.menu.setScanning(true);
			} else {
				this.menu.setScanning(false);
			}
			final Intent intent = new Intent();
			intent.putExtra("PlayListId", this.playListId);
			intent.putExtra("PlayListName", this.playListName);
			intent.putExtra("IndexNo", this.playListIndex);
			intent.putExtra("lptTrackId", this.currentTrack.m_iTrackId);
			intent.putExtra("lptResumeTime", this.currentTrack.m_iElapsedTime);
			intent.putExtra("lptTitle", this.currentTrack.m_sTitle);
			intent.putExtra("lptAlbum", this.currentTrack.m_sAlbum);
			intent.putExtra("lptArtist", this.currentTrack.m_sArtist);
			LastPlayedPrefs.saveLastPlayed(intent, this.prefs);
			break;
		}
		case 10:
			return;
		case 13:
			this.menu.setTrackId(this.currentTrack.m_iTrackId);
			break;
		// licenseState 4 opens one market listing and any other value opens the unlocker's;
		// neither reaches handleAction.
		case 15:
			if (PlayerUI.licenseState != 4) {
				BrowseState.openMarket(this, "com.pellatia.ap.liteUnlocker");
				return;
			}
			BrowseState.openMarket(this, "com.pellatia.emp");
			return;
		case 17: {
			if (this.commandFramework.Pellatia_Command_GetTrackCount(
					this.playListId, this.playListName) <= 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.strBookmarkAddFailed, Toast.LENGTH_SHORT).show();
				return;
			}
			// AddAudioBookmark returns 0 when added and 1 when a bookmark already exists; any
			// other value is reported as a failure.
			final int addResult = this.commandFramework
					.Pellatia_Command_AddAudioBookmark(
							this.currentTrack.m_iTrackId,
							this.currentTrack.m_iElapsedTime);
			if (addResult == 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.strBookmarkAdded, Toast.LENGTH_SHORT).show();
				return;
			}
			if (addResult == 1) {
				Toast.makeText(this.getApplicationContext(),
						R.string.strBookmarkAlreadyExists, Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(this.getApplicationContext(),
					R.string.strBookmarkAddFailed, Toast.LENGTH_SHORT).show();
			return;
		}
		case 18:
			this.openBookmarks(0);
			return;
		case 19:
			this.openBookmarks(1);
			return;
		default:
			break;
		}
		this.menu.handleAction(command);
	}

	/**
	 * code is the status kind: 2 is a list reload, 5 a menu selection, and 41 ends the activity with
	 * the same sequence as the back key.
	 */
	@Override
	public final void onStatus(final String name, final int code) {
		if (code == 2) {
			final int trackCount = this.commandFramework.Pellatia_Command_GetTrackCount(
					this.playListId, this.playListName);
			final Intent intent = this.getIntent();
			// Empty name keeps the current list (CallFromNotification 2). Otherwise playback stops
			// and the first list is selected (-1 restores last played).
			if (name.length() == 0) {
				intent.putExtra("CallFromNotification", 2);
			} else {
				final String[] stringArray = this.getResources()
						.getStringArray(R.array.strarrSubList);
				this.playListId = 0;
				this.playListName = stringArray[this.playListId];
				this.playListIndex = 0;
				intent.putExtra("CallFromNotification", -1);
				this.commandFramework.Pellatia_Command_Stop(1);
			}
			this.setIntent(intent);
			// Clearing IsPlaybackOn stops resumePlayback from reading the saved position back over
			// the new intent, so the reload follows the CallFromNotification just set.
			if (this.prefs.getBoolean("IsPlaybackOn", false)) {
				final SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("IsPlaybackOn", false);
				editor.commit();
			}
			if (trackCount <= 0) {
				CTrackInfo.trace();
				this.setControlsEnabled(false);
				this.resumePlayback();
			} else {
				this.setControlsEnabled(true);
				this.resumePlayback();
			}
			AudioService.pendingStart = false;
		} else if (code == 5) {
			final int index = this.menu.addToFavorites(name);
			// A favorites result of 4 is shown as 0; every other index is passed through
			// unchanged.
			final int resultIndex = index == 4 ? 0 : index;
			this.menu.showAddFavResult(name, resultIndex);
		} else if (code == 41) {
			CTrackInfo.trace();
			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
			editor.commit();
			this.currentTrack.m_iIsPlayed = -1;
			if (this.menu.isMenuShown()) {
				this.menu.hideMenu();
			}
			if (this.seekDirection != 0) {
				this.resetSeek();
			}
			if (this.currentTrack.m_iIsPlayed != 1) {
				CTrackInfo.trace();
				this.commandFramework.Pellatia_Command_Stop(1);
			}
			if (this.serviceBound) {
				if (this.serviceMessenger != null) {
					try {
						final Message msg = Message.obtain(null, 2);
						msg.replyTo = this.replyMessenger;
						this.serviceMessenger.send(msg);
					} catch (RemoteException ex) {
						CTrackInfo.trace();
					}
				}
				this.unbindService(this.serviceConnection);
				this.serviceBound = false;
				CTrackInfo.trace();
			}
			this.finish();
		}
	}

	/**
	 * Brings the screen in line with the intent and the engine. When IsPlaybackOn is set and
	 * autoplay is not suppressed, the list, track and elapsed time are first read back from
	 * preferences. CallFromNotification then picks the branch: 4 toggles play, 5 looks an entry up
	 * in list 12, 1 restores, and the rest depend on IsPlaybackOn. Afterwards the service gets
	 * message 18, the display is refreshed and crossfadeMs is recomputed. When not in the
	 * foreground, it also saves the position, updates the widgets and decides on background play.
	 */
	protected final void resumePlayback() {
		CTrackInfo.trace();
		this.sendStatusToService();
		// Outside the foreground, suppressAutoPlay is cleared at once, so every branch below may
		// act. In the foreground the service gets message 17 with arg1 1, the value onResume
		// sends, while onPause sends arg1 0.
		if (!this.inForeground) {
			this.suppressAutoPlay = false;
		} else {
			try {
				this.serviceMessenger.send(Message.obtain(null, 17,
						1, 0));
			} catch (RemoteException ex) {
			}
		}
		PreferencesUI.applyTheme(this);
		this.menuState = 1;
		final Intent intent = this.getIntent();
		final boolean playbackOn = this.prefs.getBoolean("IsPlaybackOn", false);
		// A missing CallFromNotification reads as -1, and missing PlayListId and IndexNo keep the
		// current values. PlayListName and TrackTitle have no fallback and are null when absent.
		final int callFrom = intent.getIntExtra("CallFromNotification", -1);
		int newPlayListId = intent.getIntExtra("PlayListId", this.playListId);
		String newPlayListName = intent.getStringExtra("PlayListName");
		final String trackTitle = intent.getStringExtra("TrackTitle");
		int newIndex = intent.getIntExtra("IndexNo", this.playListIndex);
		if (playbackOn && !this.suppressAutoPlay) {
			this.playListName = this.prefs.getString("PlayListName",
					this.getResources().getStringArray(R.array.strarrSubList)[0]);
			this.playListId = this.prefs.getInt("PlayListId", 0);
			this.currentTrack.m_iElapsedTime = LastPlayedPrefs.getIntPref("lptResumeTime", this.prefs);
			CTrackInfo.trace();
			this.currentTrack.m_iTrackId = LastPlayedPrefs.getIntPref("lptTrackId", this.prefs);
			CTrackInfo.trace();
			final int[] indexOut = new int[1];
			// GetTrackInfo with 9 fills indexOut[0], which is taken as playListIndex.
			this.commandFramework.Pellatia_Command_GetTrackInfo(
					this.currentTrack.m_iTrackId, 9, indexOut);
			this.playListIndex = indexOut[0];
			CTrackInfo.trace();
		}
		CTrackInfo.trace();
		loadPlayer: {
			// onSaveInstanceState stores 4 after its play click paused a track during a call. The
			// click here toggles it back, and the extra is reset to 0 so this happens only once.
			if (callFrom == 4) {
				this.playClick.onClick(this.playButton);
				intent.putExtra("CallFromNotification", 0);
			} else if (callFrom == 5) {
				CTrackInfo.trace();
				if (this.suppressAutoPlay) {
					this.suppressAutoPlay = false;
					CTrackInfo.trace();
				} else {
					CTrackInfo.trace();
					final int[] trackIds = new int[1];
					final int[] aux = new int[1];
					final int trackListResult = this.commandFramework
							.Pellatia_Command_GetTrackList(12, newPlayListName,
									newIndex, 1, trackIds, aux);
					if (trackListResult != 0) {
						CTrackInfo.trace();
					}
					CTrackInfo.trace();
					CTrackInfo.trace();
					// The same index and track id as now start only a track in state 0. Otherwise
					// playback stops, the new entry is loaded and started, the engine's active
					// list is set with -1 and an empty name at the new index, and trackChanged
					// makes the refresh show the title line on folder lists.
					if (newIndex == this.playListIndex
							&& trackIds[0] == this.currentTrack.m_iTrackId) {
						CTrackInfo.trace();
						if (this.currentTrack.m_iIsPlayed == 0) {
							CTrackInfo.trace();
							this.playClick.onClick(this.playButton);
						}
					} else {
						CTrackInfo.trace();
						this.commandFramework.Pellatia_Command_Stop(1);
						this.currentTrack.m_iIsPlayed = -1;
						this.playListId = newPlayListId;
						this.playListIndex = newIndex;
						this.playListName = newPlayListName;
						CTrackInfo.trace();
						this.currentTrack.m_iTrackId = trackIds[0];
						this.commandFramework.Pellatia_Command_GetTrackInfo(
								this.currentTrack.m_iTrackId, this.currentTrack);
						CTrackInfo.trace();
						this.commandFramework.Pellatia_Command_SetActivePlayList(-1, "", newIndex);
						this.playClick.onClick(this.playButton);
						this.trackChanged = true;
						this.updateAlbumArt();
					}
				}
			} else if (callFrom == 1) {
				if (this.suppressAutoPlay) {
					this.suppressAutoPlay = false;
				} else if (playbackOn) {
					this.commandFramework.Pellatia_Command_GetTrackInfo(
							this.currentTrack.m_iTrackId, this.currentTrack);
					CTrackInfo.trace();
					this.currentTrack.m_iIsPlayed = 1;
					this.playButton.setImageResource(R.drawable.pause_button);
					this.updateAlbumArt();
				} else {
					if (LastPlayedPrefs.hasLastPlayed(this.prefs)) {
						this.playListId = LastPlayedPrefs.getIntPref("PlayListId", this.prefs);
						this.playListName = LastPlayedPrefs.getStringPref("PlayListName", this.prefs);
						this.playListIndex = LastPlayedPrefs.getIntPref("IndexNo", this.prefs);
						CTrackInfo.trace();
					} else {
						this.playListIndex = 0;
					}
					if (this.setupPlayer() == 0) {
						this.setControlsEnabled(true);
						this.resumeEnabled = this.prefs.getBoolean("prefKeyResume", true);
						final int lastTrackId = this.prefs.getInt("lptTrackId", -1);
						if (this.resumeEnabled
								&& lastTrackId == this.currentTrack.m_iTrackId) {
							CTrackInfo.trace();
							this.currentTrack.m_iElapsedTime = LastPlayedPrefs.getIntPref("lptResumeTime", this.prefs);
							this.playClick.onClick(this.playButton);
							CTrackInfo.trace();
							this.commandFramework.Pellatia_Command_PlayFrom(this.currentTrack.m_iElapsedTime);
						} else {
							CTrackInfo.trace();
							this.playClick.onClick(this.playButton);
						}
					} else {
						Toast.makeText(this, String.format(
								this.getString(R.string.strWarningNoTracks),
								this.playListName), Toast.LENGTH_SHORT).show();
						this.setControlsEnabled(false);
					}
				}
			} else if (this.suppressAutoPlay) {
				this.suppressAutoPlay = false;
			} else if (playbackOn) {
				if (callFrom == -1) {
					if (this.suppressAutoPlay) {
						this.suppressAutoPlay = false;
					} else {
						final int trackInfoResult = this.commandFramework.Pellatia_Command_GetTrackInfo(
								this.currentTrack.m_iTrackId, this.currentTrack);
						if (trackInfoResult != 0) {
							CTrackInfo.trace();
							this.commandFramework.Pellatia_Command_Stop(1);
							this.currentTrack.m_iIsPlayed = -1;
							this.playButton.setImageResource(R.drawable.play_button);
							this.playButton.clearAnimation();
							Toast.makeText(this, R.string.strWarningErrorTrackInfo, Toast.LENGTH_SHORT).show();
						} else {
							CTrackInfo.trace();
							this.currentTrack.m_iIsPlayed = 1;
							this.playButton.setImageResource(R.drawable.pause_button);
							this.updateAlbumArt();
						}
					}
				}
				if (callFrom == 2) {
					this.commandFramework.Pellatia_Command_GetTrackInfo(
							this.currentTrack.m_iTrackId, this.currentTrack);
					CTrackInfo.trace();
					this.currentTrack.m_iIsPlayed = 1;
					this.playButton.setImageResource(R.drawable.pause_button);
					this.updateAlbumArt();
				} else if (callFrom == 0) {
					final int[] trackIds = new int[1];
					final int[] aux = new int[1];
					final int trackListResult = this.commandFramework
							.Pellatia_Command_GetTrackList(newPlayListId,
									newPlayListName, newIndex, 1, trackIds, aux);
					if (trackListResult != 0) {
						CTrackInfo.trace();
					}
					if (newPlayListId == this.playListId
							&& newIndex == this.playListIndex
							&& newPlayListName.compareToIgnoreCase(this.playListName) == 0
							&& trackIds[0] == this.currentTrack.m_iTrackId) {
						this.commandFramework.Pellatia_Command_GetTrackInfo(
								this.currentTrack.m_iTrackId, this.currentTrack);
						CTrackInfo.trace();
						this.currentTrack.m_iIsPlayed = 1;
						this.playButton.setImageResource(R.drawable.pause_button);
						this.updateAlbumArt();
					} else {
						this.commandFramework.Pellatia_Command_Stop(1);
						this.playListId = newPlayListId;
						this.playListIndex = newIndex;
						this.playListName = newPlayListName;
						CTrackInfo.trace();
						this.setupPlayer();
						CTrackInfo.trace();
						this.playClick.onClick(this.playButton);
					}
				}
			} else {
				if (callFrom == 0) {
					if (newPlayListId == this.playListId
							&& newIndex == this.playListIndex
							&& newPlayListName.compareToIgnoreCase(this.playListName) == 0
							&& trackTitle.compareToIgnoreCase(this.currentTrack.m_sTitle) == 0) {
						final int trackInfoResult = this.commandFramework.Pellatia_Command_GetTrackInfo(
								this.currentTrack.m_iTrackId, this.currentTrack);
						if (trackInfoResult != 0) {
							CTrackInfo.trace();
							this.nextClick.onClick(this.nextButton);
						} else {
							CTrackInfo.trace();
							if (this.currentTrack.m_iIsPlayed == 0) {
								this.playClick.onClick(this.playButton);
							}
							this.updateAlbumArt();
						}
						CTrackInfo.trace();
						// The labeled break leaves the whole branch chain and goes straight to the
						// service update below, skipping the stop and reload.
						break loadPlayer;
					}
					this.commandFramework.Pellatia_Command_Stop(1);
				}
				if (callFrom == 2) {
					this.commandFramework.Pellatia_Command_GetTrackInfo(
							this.currentTrack.m_iTrackId, this.currentTrack);
					CTrackInfo.trace();
					this.updateAlbumArt();
					if (this.currentTrack.m_iIsPlayed == 0) {
						this.playClick.onClick(this.playButton);
					}
				} else {
					if (callFrom == -1) {
						if (LastPlayedPrefs.hasLastPlayed(this.prefs)) {
							newPlayListId = LastPlayedPrefs.getIntPref("PlayListId", this.prefs);
							newPlayListName = LastPlayedPrefs.getStringPref("PlayListName", this.prefs);
							newIndex = LastPlayedPrefs.getIntPref("IndexNo", this.prefs);
							CTrackInfo.trace();
						} else {
							newPlayListId = this.playListId;
							newPlayListName = this.playListName;
							newIndex = 0;
						}
					}
					this.playListId = newPlayListId;
					this.playListIndex = newIndex;
					this.playListName = newPlayListName;
					this.commandFramework.Pellatia_Command_Stop(1);
					if (this.setupPlayer() == 0) {
						this.setControlsEnabled(true);
						if (this.prefs.getBoolean("prefKeyAutoStartPlayback", true) || callFrom != -1) {
							this.resumeEnabled = this.prefs.getBoolean("prefKeyResume", true);
							final int lastTrackId = this.prefs.getInt("lptTrackId", -1);
							if (this.resumeEnabled && lastTrackId == this.currentTrack.m_iTrackId) {
								CTrackInfo.trace();
								this.currentTrack.m_iElapsedTime = LastPlayedPrefs.getIntPref("lptResumeTime", this.prefs);
								this.playClick.onClick(this.playButton);
								CTrackInfo.trace();
								this.commandFramework.Pellatia_Command_PlayFrom(this.currentTrack.m_iElapsedTime);
							} else {
								CTrackInfo.trace();
								this.playClick.onClick(this.playButton);
							}
						}
					} else {
						Toast.makeText(this, String.format(
								this.getString(R.string.strWarningNoTracks),
								this.playListName), Toast.LENGTH_SHORT).show();
						this.setControlsEnabled(false);
					}
				}
			}
		}
		// Message 18 tells the service the list id, name and track id now in use. Only
		// RemoteException is caught, so serviceMessenger must already be set when this runs.
		try {
			final Message msg = Message.obtain(null, 18);
			final Bundle data = new Bundle();
			data.putInt("PlayListId", this.playListId);
			data.putString("PlayListName", this.playListName);
			data.putInt("lptTrackId", this.currentTrack.m_iTrackId);
			msg.setData(data);
			msg.replyTo = this.replyMessenger;
			this.serviceMessenger.send(msg);
		} catch (RemoteException ex) {
		}
		this.refreshTrackInfo();
		this.scheduleProgressUpdates();
		// The duration preference is a string of seconds parsed with parseInt, so a non-numeric
		// value throws here. "3" gives 3000 ms, and gapless playback gives 0 whatever the
		// duration.
		final int baseCrossfade = Integer.parseInt(this.prefs.getString(
				"prefKeyCrossfadingDuration", "3"));
		this.crossfadeMs = (this.prefs.getBoolean("prefKeyGaplessPlayback",
				false) ? 0 : baseCrossfade) * 1000;
		// Outside the foreground this block does the saving that onPause does. IsPlaybackOn is set
		// and message 3 is sent only for a playing track with prefKeyBackground on and no seek in
		// progress; every other case clears IsPlaybackOn.
		if (!this.inForeground) {
			final Intent lastPlayedIntent = new Intent();
			lastPlayedIntent.putExtra("PlayListId", this.playListId);
			lastPlayedIntent.putExtra("PlayListName", this.playListName);
			lastPlayedIntent.putExtra("IndexNo", this.playListIndex);
			lastPlayedIntent.putExtra("lptTrackId", this.currentTrack.m_iTrackId);
			lastPlayedIntent.putExtra("lptResumeTime",
					this.currentTrack.m_iElapsedTime);
			lastPlayedIntent.putExtra("lptTitle", this.currentTrack.m_sTitle);
			lastPlayedIntent.putExtra("lptAlbum", this.currentTrack.m_sAlbum);
			lastPlayedIntent.putExtra("lptArtist", this.currentTrack.m_sArtist);
			LastPlayedPrefs.saveLastPlayed(lastPlayedIntent, this.prefs);
			final Intent widgetIntent = new Intent(this,
					PellatiaAudioWidgetProvider.class);
			widgetIntent.setAction(PellatiaAudioWidgetProvider.actionUpdateWidget);
			widgetIntent.putExtra("msg", "Message for Button 1");
			this.sendBroadcast(widgetIntent);
			final Intent largeWidgetIntent = new Intent(this,
					PellatiaAudioWidgetProviderLarge.class);
			largeWidgetIntent.setAction(PellatiaAudioWidgetProviderLarge.updateAction);
			largeWidgetIntent.putExtra("msg", "Message for Button 1");
			this.sendBroadcast(largeWidgetIntent);
			final boolean background = this.prefs.getBoolean(
					"prefKeyBackground", true);
			if (this.currentTrack.m_iIsPlayed == 1 && background
					&& this.seekDirection == 0 && this.seekMode == 1) {
				CTrackInfo.trace();
				// A non-negative index from query 9 replaces playListIndex; a negative one falls
				// back to the stored IndexNo.
				final int[] indexOut = new int[1];
				this.commandFramework.Pellatia_Command_GetTrackInfo(
						this.currentTrack.m_iTrackId, 9, indexOut);
				if (indexOut[0] >= 0) {
					this.playListIndex = indexOut[0];
				} else {
					this.playListIndex = this.prefs.getInt("IndexNo",
							this.playListIndex);
				}
				this.commandFramework.Pellatia_Command_GetTrackInfo(
						this.currentTrack.m_iTrackId, 9, indexOut);
				if (indexOut[0] >= 0) {
					this.playListIndex = indexOut[0];
				}
				CTrackInfo.trace();
				final SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("IsPlaybackOn", true);
				editor.commit();
				try {
					final Message msg = Message.obtain(null, 3);
					final Bundle data = new Bundle();
					data.putInt("PlayListId", this.playListId);
					data.putString("PlayListName", this.playListName);
					data.putInt("lptTrackId", this.currentTrack.m_iTrackId);
					msg.setData(data);
					msg.replyTo = this.replyMessenger;
					this.serviceMessenger.send(msg);
				} catch (RemoteException ex) {
				}
			} else {
				CTrackInfo.trace();
				final SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("IsPlaybackOn", false);
				editor.commit();
			}
		}
		CTrackInfo.trace();
	}

	/**
	 * Advances fast seek by one step in a direction, where a positive direction uses the next
	 * button. Switching direction while seeking first resets to normal. At seekMode 8 or more, a
	 * further step resets instead of advancing. It pauses and hides the spectrum, shows the rate
	 * icon and toasts the rate. It does not send Pellatia_Command_Seek; in this class only
	 * resetSeek sends it.
	 */
	final void seekStep(final int seekDirection) {
		if (this.seekDirection != seekDirection) {
			if (this.seekMode != 1) {
				this.resetSeek();
			}
			this.seekDirection = seekDirection;
		}
		if (this.seekMode >= 8) {
			this.resetSeek();
			return;
		}
		if (this.spectrumView != null) {
			this.spectrumView.setSpectrumPaused(true);
			this.spectrumView.setShowSpectrum(false);
		}
		if (this.seekMode == 1) {
			++this.seekMode;
		} else {
			this.seekMode += 2;
		}
		final int seekDrawable = CTrackInfo.getSeekDrawable(this.seekMode,
				seekDirection);
		if (seekDirection > 0) {
			this.nextButton.setImageResource(seekDrawable);
		} else {
			this.prevButton.setImageResource(seekDrawable);
		}
		if (this.currentTrack.m_iIsPlayed == 1) {
			this.playButton.setImageResource(R.drawable.play_button);
		}
		Toast.makeText(this, String.format(
				this.getString(R.string.strSeekingRate),
				Integer.valueOf(this.seekMode)), Toast.LENGTH_SHORT).show();
	}

	/**
	 * ShuffleOn 1 shows the on icon and any other value the off icon, but the raw value is passed
	 * to the engine unchanged. The engine call is skipped while commandFramework is null.
	 */
	final void updateShuffleState() {
		final int shuffleMode = this.prefs.getInt("ShuffleOn", 0);
		if (shuffleMode == 1) {
			this.shuffleButton.setImageResource(R.drawable.shuffle_on_button);
		} else {
			this.shuffleButton.setImageResource(R.drawable.shuffle_off_button);
		}
		if (this.commandFramework != null) {
			this.commandFramework.Pellatia_Command_SetShuffleMode(shuffleMode);
		}
	}

	/**
	 * Does nothing in normal mode 1. Otherwise it restores mode 1, clears the direction, resets
	 * the icons to match the play state, resumes the spectrum through message 101 and sends
	 * Seek(1) to the engine.
	 */
	final void resetSeek() {
		if (this.seekMode != 1) {
			if (this.spectrumView != null) {
				this.spectrumView.setSpectrumPaused(false);
				final Message msg = Message.obtain(this.messageHandler, 101);
				this.messageHandler.sendMessage(msg);
			}
			this.seekMode = 1;
			this.seekDirection = 0;
			this.nextButton.setImageResource(R.drawable.next_button);
			this.prevButton.setImageResource(R.drawable.prev_button);
			if (this.currentTrack.m_iIsPlayed == 1) {
				this.playButton.setImageResource(R.drawable.pause_button);
			} else {
				this.playButton.setImageResource(R.drawable.play_button);
			}
			this.commandFramework.Pellatia_Command_Seek(this.seekMode);
		}
	}

	/**
	 * Result codes are checked before request codes. 1007 and 1008 relaunch a library screen under
	 * request 9999, reusing the returned intent and suppressing autoplay. 1006 from any request
	 * but 100 ends the activity with the back-key sequence. Everything else, including 1006 from
	 * request 100, dispatches on requestCode.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		if (resultCode == 1007) {
			final String listName = intent.getStringExtra("PlayListName");
			final int listId = intent.getIntExtra("PlayListId",
					Integer.MIN_VALUE);
			intent.setClassName(this.getString(R.string.strPackageName),
					"com.pellatia.library.AudioArtistUI");
			intent.putExtra("PlayListId", listId);
			intent.putExtra("PlayListName", listName);
			this.suppressAutoPlay = true;
			this.startActivityForResult(intent, 9999);
			return;
		}
		if (resultCode == 1008) {
			final String listName = intent.getStringExtra("PlayListName");
			final int listId = intent.getIntExtra("PlayListId",
					Integer.MIN_VALUE);
			intent.setClassName(this.getString(R.string.strPackageName),
					"com.pellatia.library.Audio");
			intent.putExtra("PlayListId", listId);
			intent.putExtra("PlayListName", listName);
			this.suppressAutoPlay = true;
			this.startActivityForResult(intent, 9999);
			return;
		}
		if (resultCode == 1006 && requestCode != 100) {
			CTrackInfo.trace();
			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
			editor.commit();
			this.currentTrack.m_iIsPlayed = -1;
			if (this.menu.isMenuShown()) {
				this.menu.hideMenu();
			}
			if (this.seekDirection != 0) {
				this.resetSeek();
			}
			if (this.currentTrack.m_iIsPlayed != 1) {
				CTrackInfo.trace();
				this.commandFramework.Pellatia_Command_Stop(1);
			}
			if (this.serviceBound) {
				if (this.serviceMessenger != null) {
					try {
						final Message msg = Message.obtain(null, 2);
						msg.replyTo = this.replyMessenger;
						this.serviceMessenger.send(msg);
					} catch (RemoteException ex) {
						CTrackInfo.trace();
					}
				}
				this.unbindService(this.serviceConnection);
				this.serviceBound = false;
				CTrackInfo.trace();
			}
			CTrackInfo.trace();
			this.finish();
			return;
		}
		switch (requestCode) {
		// Returning from request 111 refreshes the effect icons from preferences, so changes made
		// there show at once.
		case 111:
			this.updateEffectIcons();
			this.suppressAutoPlay = true;
			break;
		// A picked path with a matching lptTrackId is saved as the track's external art with
		// orientation 0; a result for another track is ignored. The files 0_Temp.jpg to 3_Temp.jpg
		// in the external album directory are deleted whatever the result code.
		case 9993: {
			this.suppressAutoPlay = true;
			if (resultCode == 999) {
				this.pendingPath = intent
						.getStringExtra(AAImageGridView.selPathKey);
				final int artTrackId = intent.getIntExtra("lptTrackId", -1);
				if (this.pendingPath.length() != 0 && artTrackId == this.currentTrack.m_iTrackId) {
					CTrackInfo.saveExternalAlbumArt(this, this.currentTrack.m_iTrackId, this.currentTrack.m_sTitle, this.pendingPath, this.commandFramework, this.artWidth, this.artHeight, 0);
					this.updateAlbumArt();
				}
				this.pendingPath = "";
			}
			final String externalAlbumDir = CTrackInfo.getExternalAlbumDir();
			for (int i = 0; i < 4; ++i) {
				new File(String.format("%s%d_%s.jpg", externalAlbumDir, Integer.valueOf(i), "Temp")).delete();
			}
			break;
		}
		case 9994:
			this.updateTimerAnimation();
			break;
		// For 1001 with a track marked played, only the cross-fader is stopped and the mark
		// cleared, and the bookmark is not applied. Otherwise a bookmark for the current track
		// seeks to the leading integer of BookmarkName. State 0 seeks and then clicks play, -1
		// clicks play and then seeks, and a playing track only seeks.
		case 9996:
			this.suppressAutoPlay = true;
			if (resultCode == 1001) {
				if (this.currentTrack.m_iTrackPlayed == 1) {
					CTrackInfo.trace();
					if (this.crossFader != null) {
						this.crossFader.stop();
					}
					this.currentTrack.m_iTrackPlayed = 0;
					break;
				}
				if (intent.getIntExtra("lptTrackId", -1) == this.currentTrack.m_iTrackId) {
					final int bookmarkTime = CTrackInfo.parseLeadingInt(intent.getStringExtra("BookmarkName"));
					if (this.currentTrack.m_iIsPlayed == 0) {
						this.commandFramework.Pellatia_Command_PlayFrom(bookmarkTime);
						this.playClick.onClick(this.playButton);
					} else if (this.currentTrack.m_iIsPlayed == -1) {
						this.playClick.onClick(this.playButton);
						this.commandFramework.Pellatia_Command_PlayFrom(bookmarkTime);
					} else {
						this.commandFramework.Pellatia_Command_PlayFrom(bookmarkTime);
					}
					Toast.makeText(this, this.getString(R.string.strBookmarkLoaded), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			if (resultCode == 1002) {
				Toast.makeText(this, this.getString(R.string.strBookmarkNone), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Each removal result code has its own toast; unknown codes show nothing.
		case 9997:
			this.suppressAutoPlay = true;
			if (resultCode == 1002) {
				Toast.makeText(this, this.getString(R.string.strBookmarkNone), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (resultCode == 1005) {
				Toast.makeText(this, this.getString(R.string.strBookmarkZeroRemoved), Toast.LENGTH_SHORT).show();
				break;
			}
			if (resultCode == 1003) {
				Toast.makeText(this, this.getString(R.string.strBookmarkRemoved), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (resultCode == 1004) {
				Toast.makeText(this, this.getString(R.string.strBookmarkMoreRemoved), Toast.LENGTH_SHORT).show();
			}
			break;
		case 9998:
			this.suppressAutoPlay = true;
			// On RESULT_OK the image path and its orientation come from the picked content
			// URI. The orientation is passed on to saveExternalAlbumArt.
			if (resultCode == Activity.RESULT_OK) {
				final Uri data = intent.getData();
				final String[] projection = { "_data", "orientation" };
				final Cursor cursor = this.getContentResolver().query(data, projection, null, null, null);
				cursor.moveToFirst();
				this.pendingPath = cursor.getString(cursor.getColumnIndex(projection[0]));
				final int imageOrientation = cursor.getInt(cursor.getColumnIndex(projection[1]));
				cursor.close();
				if (this.pendingPath.length() != 0) {
					CTrackInfo.saveExternalAlbumArt(this, this.currentTrack.m_iTrackId, this.currentTrack.m_sTitle, this.pendingPath, this.commandFramework, this.artWidth, this.artHeight, imageOrientation);
					this.updateAlbumArt();
				}
				this.pendingPath = "";
			}
			break;
		// 999 adopts the returned intent for the next resumePlayback, cancels a running cross-fade
		// and allows autoplay. -99 allows autoplay, shows the rescan toast and stops playback.
		// -999 leaves suppressAutoPlay unchanged, and any other code suppresses it.
		case 9999:
			if (resultCode == 999) {
				this.setIntent(intent);
				CTrackInfo.trace();
				if (this.crossFader != null) {
					CTrackInfo.trace();
					this.crossFader.cancel();
				}
				this.suppressAutoPlay = false;
				break;
			}
			if (resultCode != -999) {
				if (resultCode == -99) {
					this.suppressAutoPlay = false;
					Toast.makeText(this, R.string.strRescanResult, Toast.LENGTH_SHORT).show();
					this.commandFramework.Pellatia_Command_Stop(1);
					break;
				}
				this.suppressAutoPlay = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the views itself: setupLayout runs again, then the track info, hidden menu, blink,
	 * one progress update, effect icons, control state by track count and album art are restored.
	 * commandFramework and prefs are recreated if null. Nothing happens without mounted storage or
	 * before unlocked.
	 */
	@Override
	public void onConfigurationChanged(final Configuration configuration) {
		super.onConfigurationChanged(configuration);
		if (PlayerUI.unlocked) {
			++PlayerUI.configChangeCount;
			CTrackInfo.trace();
			if (Environment.getExternalStorageState().equals("mounted")
					&& !this.noSdCard) {
				if (this.commandFramework == null) {
					this.commandFramework = AudioService.initFramework(this);
				}
				if (this.prefs == null) {
					this.prefs = PreferenceManager
							.getDefaultSharedPreferences(this);
				}
				if (this.spectrumView != null) {
					this.spectrumView.setShowSpectrum(false);
				}
				this.setupLayout();
				this.refreshTrackInfo();
				this.menu.hideMenu();
				if (this.currentTrack.m_iIsPlayed == 0) {
					this.playButton.startAnimation(this.blinkAnimation);
				}
				this.scheduleProgressUpdates();
				this.updateEffectIcons();
				if (this.commandFramework.Pellatia_Command_GetTrackCount(
						this.playListId, this.playListName) <= 0) {
					CTrackInfo.trace();
					this.setControlsEnabled(false);
				} else {
					this.setControlsEnabled(true);
				}
				this.updateAlbumArt();
			}
		}
	}

	/**
	 * Startup order: storage check, version bookkeeping, framework, playback-flag cleanup, track
	 * and seek defaults, group-list restore, layout, license check and then initPlayer. The
	 * storage dialog and every license dialog return before initPlayer, so menu, replyMessenger
	 * and the schedulers stay null on those paths.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		CTrackInfo.trace();
		++PlayerUI.createCount;
		// It must be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		CTrackInfo.trace();
		if (!Environment.getExternalStorageState().equals("mounted")) {
			CTrackInfo.trace();
			this.noSdCard = true;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.strWarningNoSdCardTitle);
			builder.setMessage(R.string.strWarningNoSdCard).setCancelable(false).setPositiveButton(R.string.strBtnText_Ok, new PlayerExitDialogListener(this));
			builder.create().show();
			return;
		}
		// An empty album directory calls finish but does not return, so the rest of onCreate still
		// runs.
		if (CTrackInfo.getExternalAlbumDir().length() == 0) {
			CTrackInfo.trace();
			Toast.makeText(this.getApplicationContext(), "!!! SDCARD NOT MOUNTED !!!", Toast.LENGTH_LONG).show();
			this.finish();
		}
		BrowseState.applyOrientation(this);
		this.serviceBound = false;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String versionName = "";
		try {
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		final String storedVersion = this.prefs.getString("prefAppVersionStr", "");
		PlayerUI.legacyUpgrade = false;
		PlayerUI.versionChanged = false;
		// Example: a stored "2.10" parses to 2.1 and counts as a legacy upgrade, while "2.2" does
		// not. Any version change also turns the timer preference off.
		if (versionName.compareToIgnoreCase(storedVersion) != 0) {
			float value = 2.1185f;
			try {
				value = Float.parseFloat(storedVersion);
			} catch (Exception ex) {
			}
			if (value <= 2.1185) {
				PlayerUI.legacyUpgrade = true;
			}
			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
			editor.putString("prefAppVersionStr", versionName);
			editor.commit();
			PlayerUI.versionChanged = true;
		}
		this.commandFramework = AudioService.initFramework(this);
		// A flag left on while the engine is not started is cleared, so resumePlayback takes its
		// playback-off branches instead of restoring a session.
		if (this.prefs.getBoolean("IsPlaybackOn", false)
				&& !AudioService.engineStarted) {
			final SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean("IsPlaybackOn", false);
			editor.commit();
		}
		this.currentTrack = new CTrackInfo();
		this.currentTrack.reset();
		this.menuState = 1;
		this.seekDirection = 0;
		this.seekMode = 1;
		this.suppressAutoPlay = false;
		final String[] stringArray = this.getResources().getStringArray(
				R.array.strarrSubList);
		this.playListName = stringArray[this.playListId];
		this.playListIndex = 0;
		this.playListId = 0;
		final int folderPosition = this.prefs.getInt("prefFolderPosition", 0);
		FolderViewUI.setCurrentFolderIndex(folderPosition);
		// A stored PlayListId of 15, 16 or 17 maps to sub-list entries 1 to 3, for example 16 to
		// 2. Any other id, such as 14 or 18, maps to 0.
		int groupListIndex = this.prefs.getInt("PlayListId", 0) - 14;
		if (groupListIndex <= 0 || groupListIndex > 3) {
			groupListIndex = 0;
		}
		final String groupListName = stringArray[groupListIndex];
		// A player opened on a pick from a list (CallFromNotification 0) keeps the group list and
		// position that the list set for it; the last played ones are restored otherwise.
		if (this.getIntent().getIntExtra("CallFromNotification", -1) != 0) {
			AudioArtistUI.loadPlayList(groupListIndex, groupListName);
			final int groupPosition = this.prefs.getInt("prefGroupPosition", 0);
			final int groupPositionChild = this.prefs.getInt("prefGroupPositionChild", 0);
			AudioArtistUI.setPosition(groupPosition, groupPositionChild);
		}
		this.setupLayout();
		// The license is checked when the engine is not yet running, or when no check or license
		// dialog has set unlocked in this process. Every dialog path returns without initPlayer.
		if (!AudioService.isEngineStarted() || !PlayerUI.unlocked) {
			this.appSourcePath = this.getApplicationInfo().publicSourceDir;
			PlayerUI.licenseState = this.commandFramework.PSec_InitTry(
					this.getApplicationContext(), this.getContentResolver(),
					this.appSourcePath, this.trialDaysOut);
			PlayerUI.unlocked = false;
			// State 1 shows the remaining trial days and state 2 a grace message. Both offer buy,
			// continue through LicenseDialogListener, try, and cancel to exit.
			if (PlayerUI.licenseState == 1) {
				final int daysLeft = this.trialDaysOut[0];
				final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				builder2.setTitle(this.getString(R.string.strWarning));
				builder2.setIcon(R.drawable.icon);
				builder2.setMessage(String.format(this.getString(R.string.strTrialPeriodMessage), Integer.valueOf(daysLeft)));
				builder2.setPositiveButton(this.getString(R.string.strBuyIt), new UnlockerFinishDialogListener(this, this));
				builder2.setNeutralButton(this.getString(R.string.strContinue), new LicenseDialogListener(this));
				builder2.setNegativeButton(this.getString(R.string.strTryEMP), new EmpMarketDialogListener(this, this));
				builder2.setOnCancelListener(new CancelExitDialogListener(this, this));
				builder2.create().show();
				return;
			}
			if (PlayerUI.licenseState == 2) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getString(R.string.strWarning));
				builder.setIcon(R.drawable.icon);
				builder.setMessage(this.getString(R.string.strGracePeriodMessage));
				builder.setPositiveButton(this.getString(R.string.strBuyIt), new UnlockerFinishDialogListener(this, this));
				builder.setNeutralButton(this.getString(R.string.strContinue), new LicenseDialogListener(this));
				builder.setNegativeButton(this.getString(R.string.strTryEMP), new EmpMarketDialogListener(this, this));
				builder.setOnCancelListener(new CancelExitDialogListener(this, this));
				builder.create().show();
				return;
			}
			if (PlayerUI.licenseState == 3) {
				this.showTrialDialog(this);
				return;
			}
			if (PlayerUI.licenseState != 4) {
				this.showTrialDialog(this);
				return;
			}
			PlayerUI.unlocked = true;
		}
		this.initPlayer();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu,
			final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		if (this.menuState == 1) {
			this.getMenuInflater().inflate(R.menu.menu, contextMenu);
		}
	}

	/**
	 * The id is ignored: every showDialog call gets the same license-check result dialog with buy,
	 * quit and cancel listeners.
	 */
	@Override
	protected Dialog onCreateDialog(final int n) {
		return new AlertDialog.Builder(this)
				.setTitle(R.string.strLicenseCheckTitle).setMessage(R.string.strLicenseCheckResult)
				.setPositiveButton(R.string.strBtnText_BuyPro, new MarketUpdateDialogListener(this))
				.setNegativeButton(R.string.strBtnText_Quit, new ExitDialogClickListener(this))
				.setOnCancelListener(new CancelDialogListener(this))
				.setIcon(R.drawable.icon).create();
	}

	/**
	 * Teardown order: cross-fader, spectrum, call-state listener and progress executor. Then,
	 * unless IsPlaybackOn keeps the service playing, a running timer is cancelled and the service
	 * stopped. Views and album bitmaps are released last. Everything except super.onDestroy is
	 * skipped without mounted storage or when noSdCard is set.
	 */
	@Override
	protected void onDestroy() {
		CTrackInfo.trace();
		if (this.exitState == 1) {
			CTrackInfo.trace();
			super.onDestroy();
			return;
		}
		++PlayerUI.destroyCount;
		if (Environment.getExternalStorageState().equals("mounted")
				&& !this.noSdCard) {
			if (this.crossFader != null) {
				this.crossFader.stop();
				this.crossFader.cancel();
				this.crossFader.recycleBitmaps();
				this.crossFader = null;
			}
			if (this.spectrumView != null) {
				CTrackInfo.trace();
				this.spectrumView.setSpectrumPaused(true);
				this.spectrumView.setShowSpectrum(false);
			} else {
				CTrackInfo.trace();
			}
			if (this.telephonyManager != null) {
				// LISTEN_NONE removes the call-state listener.
				this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			if (this.progressScheduler != null) {
				this.progressScheduler.shutdown();
				try {
					this.progressScheduler.awaitTermination(this.timeoutMs,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				this.progressScheduler = null;
				// The licenseClient call sits inside the progressScheduler check, so it runs only
				// when initPlayer created that executor.
				if (this.licenseClient != null) {
					this.licenseClient.a();
				}
			}
			// Only when the service is not left playing: cancel a running timer and stop the
			// service. Only receivers registered at runtime get the cancel.
			if (!this.prefs.getBoolean("IsPlaybackOn", false)) {
				CTrackInfo.trace();
				if (this.prefs.getBoolean(this.getString(R.string.prefKeyTimer), false)) {
					final SharedPreferences.Editor editor = this.prefs.edit();
					editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
					editor.commit();
					final Intent intent = new Intent(AudioService.actionTimerCancel);
					intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
					this.sendBroadcast(intent);
				}
				this.stopService(new Intent(this, AudioService.class));
			}
			this.releaseViews(this.findViewById(R.id.playbackui_main_root));
			AlbumArtFadeTask.recycleDefaultArt();
			if (this.spectrumView != null) {
				this.spectrumView.recycleAlbumArt();
			}
			System.gc();
			Runtime.getRuntime().gc();
		}
		super.onDestroy();
		CTrackInfo.trace();
	}

	/**
	 * MENU toggles the menu anchored at the top bar. BACK and DEL close a shown menu first.
	 * Otherwise they stop the engine unless the track is playing, send message 2, unbind, show the
	 * prompt for a non-playing track, and let super handle the key, which for BACK finishes the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		CTrackInfo.trace();
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.menu.toggleMenu(this.findViewById(R.id.pui_topbar));
			handled = true;
		} else if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_DEL) {
			switch (keyCode) {
			// Volume keys and STOP are not consumed, so the system handles them.
			case KeyEvent.KEYCODE_VOLUME_UP:
				CTrackInfo.trace();
				handled = false;
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				CTrackInfo.trace();
				handled = false;
				break;
			// The headset hook and play/pause both toggle like the play button.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				CTrackInfo.trace();
				this.playClick.onClick(this.playButton);
				handled = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				CTrackInfo.trace();
				handled = false;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				CTrackInfo.trace();
				this.nextClick.onClick(this.nextButton);
				handled = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				CTrackInfo.trace();
				this.prevClick.onClick(this.prevButton);
				handled = true;
				break;
			// Rewind and fast forward act as a long press on previous or next, which starts
			// seeking.
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				CTrackInfo.trace();
				this.prevButton.performLongClick();
				handled = true;
				break;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				CTrackInfo.trace();
				this.nextButton.performLongClick();
				handled = true;
				break;
			default:
				handled = false;
				CTrackInfo.trace();
				break;
			}
		} else if (this.menu.isMenuShown()) {
			this.menu.hideMenu();
			handled = true;
		} else {
			if (this.seekDirection != 0) {
				this.resetSeek();
			}
			if (this.currentTrack.m_iIsPlayed != 1) {
				CTrackInfo.trace();
				this.commandFramework.Pellatia_Command_Stop(1);
			}
			if (this.serviceBound) {
				if (this.serviceMessenger != null) {
					try {
						final Message msg = Message.obtain(null, 2);
						msg.replyTo = this.replyMessenger;
						this.serviceMessenger.send(msg);
					} catch (RemoteException ex) {
						CTrackInfo.trace();
					}
				}
				this.unbindService(this.serviceConnection);
				this.serviceBound = false;
				CTrackInfo.trace();
			}
			if (this.currentTrack.m_iIsPlayed != 1) {
				this.menu.showEmpPrompt(this, this.prefs);
			}
			CTrackInfo.trace();
			handled = super.onKeyDown(keyCode, keyEvent);
		}
		return handled;
	}

	/**
	 * Nothing is saved until the engine runs and the service has been bound once. It then resolves
	 * playListIndex, decides on background play, saves the last-played position and the folder or
	 * group position, updates both widgets, hides the spectrum and sends message 17 with arg1 0
	 * before clearing inForeground.
	 */
	@Override
	public void onPause() {
		if (!AudioService.isEngineStarted()) {
			CTrackInfo.trace();
			super.onPause();
			return;
		}
		if (!this.wasBound) {
			CTrackInfo.trace();
			super.onPause();
			return;
		}
		CTrackInfo.trace();
		if (Environment.getExternalStorageState().equals("mounted")
				&& !this.noSdCard) {
			if (this.menu != null && this.menu.isMenuShown()) {
				this.menu.hideMenu();
			}
			final int[] indexOut = new int[1];
			this.commandFramework.Pellatia_Command_GetTrackInfo(
					this.currentTrack.m_iTrackId, 9, indexOut);
			if (indexOut[0] >= 0) {
				this.playListIndex = indexOut[0];
			} else {
				this.playListIndex = this.prefs.getInt("IndexNo",
						this.playListIndex);
			}
			CTrackInfo.trace();
			final boolean background = this.prefs.getBoolean(
					"prefKeyBackground", true);
			if (this.currentTrack.m_iIsPlayed == 1 && background
					&& this.seekDirection == 0 && this.seekMode == 1) {
				CTrackInfo.trace();
				this.commandFramework.Pellatia_Command_GetTrackInfo(
						this.currentTrack.m_iTrackId, 9, indexOut);
				this.playListIndex = indexOut[0];
				CTrackInfo.trace();
				final SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("IsPlaybackOn", true);
				editor.commit();
				try {
					final Message msg = Message.obtain(null, 3);
					final Bundle data = new Bundle();
					data.putInt("PlayListId", this.playListId);
					data.putString("PlayListName", this.playListName);
					data.putInt("lptTrackId", this.currentTrack.m_iTrackId);
					msg.setData(data);
					msg.replyTo = this.replyMessenger;
					this.serviceMessenger.send(msg);
				} catch (RemoteException ex) {
				}
			} else {
				CTrackInfo.trace();
				final SharedPreferences.Editor editor = this.prefs.edit();
				editor.putBoolean("IsPlaybackOn", false);
				editor.commit();
				// While unbound, findPlayListIndex may correct the index; a result of -1 keeps the
				// current one.
				if (!this.serviceBound) {
					final int validIndex = this.commandFramework.findPlayListIndex(
							this.playListId, this.playListIndex);
					if (validIndex != -1) {
						this.playListIndex = validIndex;
					}
				}
			}
			CTrackInfo.trace();
			CTrackInfo.trace();
			final Intent intent = new Intent();
			intent.putExtra("PlayListId", this.playListId);
			intent.putExtra("PlayListName", this.playListName);
			intent.putExtra("IndexNo", this.playListIndex);
			intent.putExtra("lptTrackId", this.currentTrack.m_iTrackId);
			intent.putExtra("lptResumeTime", this.currentTrack.m_iElapsedTime);
			intent.putExtra("lptTitle", this.currentTrack.m_sTitle);
			intent.putExtra("lptAlbum", this.currentTrack.m_sAlbum);
			intent.putExtra("lptArtist", this.currentTrack.m_sArtist);
			LastPlayedPrefs.saveLastPlayed(intent, this.prefs);
			final SharedPreferences.Editor editor = this.prefs.edit();
			// The folder list saves its folder index and the group lists save their group and
			// child positions; onCreate reads both back on the next start.
			if (this.playListId == 19) {
				editor.putInt("prefFolderPosition", FolderViewUI.getCurrentFolderIndex());
			} else if (this.playListId == 16 || this.playListId == 15 || this.playListId == 17) {
				editor.putInt("prefGroupPosition", AudioArtistUI.getGroupIndex());
				editor.putInt("prefGroupPositionChild", AudioArtistUI.getChildIndex());
			}
			editor.commit();
			final Intent widgetIntent = new Intent(this, PellatiaAudioWidgetProvider.class);
			widgetIntent.setAction(PellatiaAudioWidgetProvider.actionUpdateWidget);
			widgetIntent.putExtra("msg", "Message for Button 1");
			this.sendBroadcast(widgetIntent);
			final Intent largeWidgetIntent = new Intent(this, PellatiaAudioWidgetProviderLarge.class);
			largeWidgetIntent.setAction(PellatiaAudioWidgetProviderLarge.updateAction);
			largeWidgetIntent.putExtra("msg", "Message for Button 1");
			this.sendBroadcast(largeWidgetIntent);
			if (this.spectrumView != null) {
				this.spectrumView.setShowSpectrum(false);
			}
			if (this.serviceMessenger != null) {
				try {
					this.serviceMessenger.send(Message.obtain(null, 17,
							0, 0));
				} catch (RemoteException ex) {
				}
			}
			this.inForeground = false;
		}
		super.onPause();
		CTrackInfo.trace();
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	/**
	 * inForeground is set before resumePlayback, so it takes its foreground path and sends message
	 * 17 with arg1 1 itself. Nothing is reloaded until the service has been bound once.
	 */
	@Override
	protected void onResume() {
		CTrackInfo.trace();
		BrowseState.applyOrientation(this);
		AudioService.setPrimaryListener(this);
		this.inForeground = true;
		if (this.wasBound) {
			CTrackInfo.trace();
			this.resumePlayback();
			try {
				this.serviceMessenger.send(Message.obtain(null, 17,
						1, 0));
			} catch (RemoteException ex) {
			}
		}
		this.screenOn = true;
		super.onResume();
		CTrackInfo.trace();
	}

	/**
	 * During a ringing or off-hook call, a playing track is toggled through the play click and
	 * CallFromNotification 4 is stored so resumePlayback toggles it back; any other state resets
	 * seeking and suppresses autoplay. Separately, with the screen off or screenOn true, seeking
	 * is reset and autoplay suppressed.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		if (this.callState == "Ringing" || this.callState == "Off Hook") {
			if (this.currentTrack.m_iIsPlayed == 1) {
				this.playClick.onClick(this.playButton);
				this.suppressAutoPlay = false;
				this.getIntent().putExtra("CallFromNotification", 4);
			} else {
				this.resetSeek();
				this.suppressAutoPlay = true;
			}
		}
		if (!((PowerManager) this.getSystemService("power")).isScreenOn() || this.screenOn) {
			this.resetSeek();
			this.suppressAutoPlay = true;
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onStart() {
		CTrackInfo.trace();
		super.onStart();
		CTrackInfo.trace();
	}

	@Override
	public void onStop() {
		CTrackInfo.trace();
		super.onStop();
		CTrackInfo.trace();
	}

	/**
	 * Touches that no view consumes reach this method, so tapping an empty area closes a shown
	 * menu before default handling.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		if (this.menu.isMenuShown()) {
			this.menu.hideMenu();
		}
		return super.onTouchEvent(motionEvent);
	}
}
