/*
 * Full-screen keyguard-type window that shows the current track over the lock screen with play,
 * skip, repeat, shuffle, seek and unlock controls. onCreate builds and sizes the layout, gets the
 * framework from AudioService and shows the last played track stored in preferences. onResume
 * registers as AudioService's secondary listener, starts one ProgressPollTask and disables the
 * keyguard while starting the LockScreenMonitor; releaseKeyguard undoes both, running from onStop
 * while the UI is marked connected or from onPause when a shutdown was requested. onStatus reacts
 * to code 41 by broadcasting the position and exiting, to 43 by updating progress, to 42 by
 * loading a new track's text and art, and always refreshes the play button.
 */
package com.pellatia.library;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.StatusCallback;

import java.util.Calendar;

public class LockScreen extends Activity implements MonitorCallback, StatusCallback {

    // Status objects
    boolean playbackOn;
    int elapsedTime;
    /**
     * Total time of the current track, refreshed on each status 43 and used as the seek bar
     * maximum.
     */
    int totalTime;
    private String trackTitle;
    private String timeText;
    String playlistName;
    
    // Layout objects
    private TextView titleView, playlistView, timeView;
    TextView timeElapsedView, timeTotalView;
    private FrameLayout albumArtContainer, rootLayout;
    private ImageButton unlockButton, nextButton, prevButton, repeatButton, shuffleButton;
    ImageButton playButton;
    private ImageView albumArt;
	SeekBar progressBar;
    
	// Framework objects
    KeyguardManager keyguardManager;
    /**
     * Non-null only while this activity holds the keyguard disabled; onResume creates one only
     * when null and releaseKeyguard sets it back to null.
     */
    KeyguardManager.KeyguardLock keyguardLock;
    private TelephonyManager telephonyManager;
    SharedPreferences prefs;
    private CCommandFramework commandFramework;
    /**
     * Started and stopped together with acquiring and releasing keyguardLock.
     */
    LockScreenMonitor lockHelper;
    
    // Status objects
    private boolean resumeFromSaved;
    /**
     * Both ids start from the last-played preferences in onCreate; status 42 replaces trackId, and
     * status 41 sends both out.
     */
    int playlistId;
    int trackId;
    
    // Helper objects
    ProgressPollTask resumeTask;
	private LinearLayout contentView;
    
    /**
     * If input is no longer restricted the activity is finished, but the rest still runs: the
     * keyguard is re-enabled and monitoring stopped only when a lock is held, and uiConnected is
     * cleared so onStop does not call this again.
     */
    final void releaseKeyguard() {
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            finish();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
            Log.d("Info.LockScreen", "Reenabled keyguard.");
            lockHelper.stopMonitoring();
        }
        AudioService.uiConnected = false;
    }
    
	public final void updateRepeatIcon() {
		// The stored mode plus one picks the icon: stored 0 gives case 1 and the repeat-all icon,
		// stored 1 gives repeat-one, and stored 2 or more falls to the off icon.
		switch (prefs.getInt("RepeatMode", 0) + 1) {
		case 1:
			repeatButton.setImageResource(R.drawable.repeat_all_button);
			break;
		case 2:
			repeatButton.setImageResource(R.drawable.repeat_one_button);
			break;
		default:
			repeatButton.setImageResource(R.drawable.repeat_off_button);
			break;
		}
	}
	@Override
	public final void onStatus(String value, int code) {
		// The three code checks are separate ifs, so after finish() for 41 the method continues
		// and still updates the play button.
		final int EXIT_PLAYER = 1006;
		int position;
		CTrackInfo trackInfo;
		if (code == 41) {
			// The broadcast reaches only registered receivers and carries the playlist, index and
			// name from preferences plus the current track id.
			Intent intent = new Intent(AudioService.actionUpdate);
			intent.putExtra("PlayListId", playlistId);
			intent.putExtra("IndexNo", (LastPlayedPrefs.getIntPref(
					"IndexNo", prefs)));
			intent.putExtra("PlayListName", (LastPlayedPrefs
					.getStringPref("PlayListName", prefs)));
			intent.putExtra("lptTrackId", trackId);
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			sendBroadcast(intent);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();
			setResult(EXIT_PLAYER);
			finish();
		} if (code == 43) {
			// value is the position as decimal text; anything non-numeric makes parseInt throw.
			// The total time is queried from the framework on every update.
			position = Integer.parseInt(value);
			trackInfo = new CTrackInfo();
			commandFramework.Pellatia_Command_GetTrackInfo(trackId, trackInfo);
			totalTime = trackInfo.m_iTotalTime;
			progressBar.setMax(trackInfo.m_iTotalTime);
			String elapsedTime = CTrackInfo.formatTime(position);
			String totalTime = CTrackInfo.formatTime(this.totalTime);
			// runOnUiThread runs the update at once on the UI thread, or posts it there from any
			// other thread.
			runOnUiThread(new UpdateDisplayTask(this,
					elapsedTime, totalTime, position));
		} if (code == 42) {
			// value has the form id@@playlist@@title: "12@@Rock@@Song" gives track 12, playlist
			// Rock, title Song; one field leaves both names blank, and fields past the third are
			// ignored. An empty value splits to one empty field and parseInt throws.
			String infoValues[] = value.split("@@");
			int infoSize = infoValues.length;
			if (infoSize == 1) {
				trackId = Integer.parseInt(infoValues[0]);
				playlistName = "";
				trackTitle = "";
			} else if (infoSize == 2) {
				trackId = Integer.parseInt(infoValues[0]);
				playlistName = infoValues[1];
				trackTitle = "";
			} else if (infoSize >= 3) {
				trackId = Integer.parseInt(infoValues[0]);
				playlistName = infoValues[1];
				trackTitle = infoValues[2];
			}
			
			CTrackInfo.trace();

			DisplayMetrics metrics = this.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			ViewGroup.LayoutParams params;

			boolean hasArt[] = new boolean[1];			
			// The art area takes the full width and 55% of the height, and that size is the decode
			// budget: a 480x800 screen gives 480x440.
			params = albumArtContainer.getLayoutParams();
			params.width = screenWidth;
			params.height = (int) (screenHeight * 0.55F);
			albumArtContainer.setLayoutParams(params);
			int budgetWidth  = params.width;
			int budgetHeight = params.height;
			Bitmap art = AlbumArtFadeTask.decodeAlbumArt(this, commandFramework, 
					trackId, budgetWidth, budgetHeight, hasArt);
			// When no bitmap is decoded, the previous image stays in place.
			if (art != null) {
				albumArt.setImageBitmap(art);
				CTrackInfo.trace();
			}
			titleView.setMovementMethod(new ScrollingMovementMethod());
			titleView.setText(trackTitle);
			playlistView.setText(playlistName);
		}
		// Every status call re-reads IsPlaybackOn and shows pause while playing, play otherwise.
		playbackOn = prefs.getBoolean("IsPlaybackOn", false);
		if (playbackOn) {
			playButton.setImageResource(R.drawable.lpt_pause);
		} else {
			playButton.setImageResource(R.drawable.lpt_play);
		}		
	}
	
    final void updateShuffleIcon() {
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A ShuffleOn value of 1 shows shuffle_off_button; any other value shows
        // shuffle_on_button.
        int shuffleFlag = prefs.getInt("ShuffleOn", 0);
        if (shuffleFlag == 1) {
            shuffleButton.setImageResource(R.drawable.shuffle_off_button);            
        } else {
            shuffleButton.setImageResource(R.drawable.shuffle_on_button);
        }           
    }
    protected final void checkSimState() {
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                String netName = telephonyManager.getNetworkOperatorName();
                if (netName == null) {
                    netName = telephonyManager.getSimOperatorName();
                }
                break;
            default:
                break;
        }
    }

    final void updateClock() {
        int sec, min, hour;

        Calendar now = Calendar.getInstance();

        sec = now.get(Calendar.SECOND);
        min = now.get(Calendar.MINUTE);
        // HOUR is the 12-hour field (0 to 11) and each part is zero-padded: 9:05:03 PM shows
        // "09:05:03", and noon shows "00".
        hour = now.get(Calendar.HOUR);
        timeText = (hour < 10 ? ("0" + hour) : (hour + ""))
                + ":" + (min < 10 ? ("0" + min) : (min + ""))
                + ":" + (sec < 10 ? ("0" + sec) : (sec + ""));
        timeView.setText(timeText);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

	    // Window features must be requested before setContentView, so both requests come before
	    // it.
	    requestWindowFeature(Window.FEATURE_PROGRESS);

        keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lockHelper = new LockScreenMonitor(this, this);

        contentView = new LockScreenLayout(this, this);
        contentView.setId(0);

        requestWindowFeature(
        		Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		
        getLayoutInflater().inflate(R.layout.lock_screen, contentView, true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Blocking descendant focus keeps focus, and therefore key events, on the container rather
        // than on its children.
        contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        rootLayout = new FrameLayout(this);
        rootLayout.addView(contentView);        
        // Full-screen window of the keyguard type holding the lock screen layout.

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_KEYGUARD,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DITHER,
                PixelFormat.OPAQUE);

        lp.setTitle("Keyguard");
        // The window parameters built above replace the defaults, so the layout is added as a
        // keyguard-type window.
        setContentView(rootLayout, lp);

        LockClickListener unlockListener = new LockClickListener(this);
        PlayPauseClickListener playListener = new PlayPauseClickListener( this);
        PreviousClickListener nextListener = new PreviousClickListener(this);
        NextClickListener prevListener  = new NextClickListener(this);
        SkipBackClickListener repeatListener = new SkipBackClickListener(this);
        SkipForwardClickListener shuffleListener = new SkipForwardClickListener(this);
        
        progressBar = (SeekBar) findViewById(R.id.puib_sb_progress);
        // The seek bar gets both a change listener and a click listener.
        progressBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        progressBar.setOnClickListener(new SeekBarClickListener(this));
        
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        
        this.unlockButton  = (ImageButton) findViewById(R.id.Unlock);
        this.unlockButton.setOnClickListener(unlockListener);

        this.playButton = (ImageButton) findViewById(R.id.widget_play);
        this.albumArt = (ImageView) findViewById(R.id.widget_aa);
        this.nextButton = (ImageButton) findViewById(R.id.next);
        this.prevButton = (ImageButton) findViewById(R.id.prev);
        this.titleView = (TextView) findViewById(R.id.widget_title);
        this.playlistView = (TextView) findViewById(R.id.widget_playlist);
        this.albumArtContainer = (FrameLayout) findViewById(R.id.Album_art);        
        this.repeatButton = (ImageButton) findViewById(R.id.repeat);
        this.shuffleButton = (ImageButton) findViewById(R.id.shuffle);
        this.timeElapsedView = (TextView) findViewById(R.id.puip_tv_timeElapsed);
        this.timeTotalView = (TextView) findViewById(R.id.puip_tv_timeTotal);
        this.timeView = (TextView) findViewById(R.id.tvtime);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Initial icons: ShuffleOn 1 shows shuffle on, otherwise off; RepeatMode 1 shows
        // repeat-all, 2 repeat-one, anything else off.
        if (prefs.getInt("ShuffleOn", 0) == 1) {
        	shuffleButton.setImageResource(R.drawable.shuffle_on_button);            
        } else {
        	shuffleButton.setImageResource(R.drawable.shuffle_off_button);
        }       
				
		switch (prefs.getInt("RepeatMode", 0)) {
		case 1:
			repeatButton.setImageResource(R.drawable.repeat_all_button);
			break;
		case 2:
			repeatButton.setImageResource(R.drawable.repeat_one_button);
			break;
		default:
			repeatButton.setImageResource(R.drawable.repeat_off_button);
			break;
		}
		
		RelativeLayout trackInfo = (RelativeLayout) findViewById(R.id.Track_info);
		RelativeLayout controlButton = (RelativeLayout) findViewById(R.id.control_button);
		RelativeLayout progressArea = (RelativeLayout) findViewById(R.id.widget42);
		
		ViewGroup.LayoutParams params;
		
		params = trackInfo.getLayoutParams();
		// Track info and progress rows take 10% of the screen height and the control row 15%: on
		// an 800 px screen that is 80, 120 and 80 px.
		params.height = (int) (0.1F * screenHeight);
		trackInfo.setLayoutParams(params);
		
		params = controlButton.getLayoutParams();
		params.height = (int) (0.15F * screenHeight);
		controlButton.setLayoutParams(params);
		
		params = progressArea.getLayoutParams();
		params.height = (int) (0.1F * screenHeight);
		progressArea.setLayoutParams(params);		
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The framework must exist before decodeAlbumArt receives it below.
        commandFramework = AudioService.initFramework(this);
        // The first values come from the last-played preferences, before status updates replace
        // them.
        trackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
        playlistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);
        playbackOn = prefs.getBoolean("IsPlaybackOn", false);
        resumeFromSaved = LastPlayedPrefs.hasLastPlayed(prefs);

		if (playbackOn) {
			playButton.setImageResource(R.drawable.lpt_pause);
		} else {
			playButton.setImageResource(R.drawable.lpt_play);
		}
		/* Initiate the listeners */
		
        playButton.setOnClickListener(playListener);
        nextButton.setOnClickListener(nextListener);
        prevButton.setOnClickListener(prevListener);
        shuffleButton.setOnClickListener(shuffleListener);
        repeatButton.setOnClickListener(repeatListener);

        // Only when a saved record exists are the title and playlist name read; otherwise they
        // keep their initial values.
        if (resumeFromSaved) {
            playlistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);
            trackTitle = LastPlayedPrefs.getStringPref("lptTitle", prefs);
            trackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
            LastPlayedPrefs.getIntPref("IndexNo", prefs);
            playlistName = LastPlayedPrefs.getStringPref("PlayListName", prefs);

			boolean hasArt[] = new boolean[1];			
			params = albumArtContainer.getLayoutParams();
			params.width = screenWidth;
			params.height = (int) (0.55F * screenHeight);
			albumArtContainer.setLayoutParams(params);
			int budgetWidth  = params.width;
			int budgetHeight = params.height;
			Bitmap art = AlbumArtFadeTask.decodeAlbumArt(this, commandFramework, 
					trackId, budgetWidth, budgetHeight, hasArt);
			if (art != null) {
				albumArt.setImageBitmap(art);
				CTrackInfo.trace();
			}
			titleView.setMovementMethod(new ScrollingMovementMethod());
			titleView.setText(trackTitle);
			playlistView.setText(playlistName);
        }

		boolean hasArt[] = new boolean[1];			

		// Runs whether or not a saved record exists, so the art area is sized and art for trackId
		// is decoded in both cases.
		params = albumArtContainer.getLayoutParams();
		params.width = screenWidth;
		params.height = (int) (0.55F * screenHeight);
		albumArtContainer.setLayoutParams(params);
		int budgetWidth  = params.width;
		int budgetHeight = params.height;
		Bitmap art = AlbumArtFadeTask.decodeAlbumArt(this, commandFramework, 
				trackId, budgetWidth, budgetHeight, hasArt);
		if (art != null) {
			albumArt.setImageBitmap(art);
			CTrackInfo.trace();
		}
		titleView.setMovementMethod(new ScrollingMovementMethod());
		titleView.setText(trackTitle);
		playlistView.setText(playlistName);

        QuickAction.showHints(prefs, this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.d("Info.LockScreen",
                "Key down: " + event + ", restricted: " + keyguardManager.inKeyguardRestrictedInputMode());

        boolean handled = true;
        // Back, menu and home return true so they do not leave the screen; the volume keys get
        // default handling; every other key also returns true, because handled starts as true.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handled = super.onKeyDown(keyCode, event);
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Only a shutdown requested through AudioService releases the keyguard on pause.
        if (AudioService.shutdownRequested) {
            releaseKeyguard();
        }

        Log.d("Info.LockScreen",
                "Paused: keyguardRestricted: " + keyguardManager.inKeyguardRestrictedInputMode());
    }
    @Override
    public void onResume() {
        super.onResume();
        // From here on, AudioService status codes reach onStatus.
        AudioService.setSecondaryListener(this);
        Log.d("Info.LockScreen",
                "Resumed: keyguardRestricted: " + keyguardManager.inKeyguardRestrictedInputMode());
        // uiConnected is what onStop tests before releasing, and shutdownRequested is cleared so a
        // later pause does not release by itself.
        AudioService.uiConnected = true;
        AudioService.shutdownRequested = false;
       
        if (resumeTask == null) {
    		resumeTask = new ProgressPollTask(this, (byte) 0);
    		resumeTask.execute(this);
    	}
        
        checkSimState();

        // A new lock is taken only after a release has set the field to null, so two disable calls
        // are never held at once.
        if (keyguardLock == null) {
            lockHelper.startMonitoring();
            keyguardLock = keyguardManager.newKeyguardLock("Info.LockScreen");
            keyguardLock.disableKeyguard();
            Log.d("Info.LockScreen", "Disabled keyguard.");
        }
    }
    @Override
    public void onStop() {
        Log.d("Info.LockScreen",
                "Stopping: keyguardRestricted: " + keyguardManager.inKeyguardRestrictedInputMode());
        super.onStop();

        // releaseKeyguard clears uiConnected, so a stop after a release already done does nothing.
        if (AudioService.uiConnected) {
            releaseKeyguard();
        }

        Log.d("Info.LockScreen",
                "Stopped: keyguardRestricted: " + keyguardManager.inKeyguardRestrictedInputMode());
    }
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The whole layout is hidden while the window lacks focus and shown again when focus
        // returns.
        if (hasFocus) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            rootLayout.setVisibility(View.GONE);
        }

        Log.d("Info.LockScreen", "Window focus changed: " + hasFocus);
    }
}
