/*
 * Plays a video stream whose address comes in the OpenURL intent extra, using the platform
 * MediaPlayer drawn on a SurfaceView held in landscape. When the prefKeyCodecOption preference is
 * on, onCreate finishes at once. Otherwise it wires the controls, starts the SeekBarUpdater
 * thread, registers a receiver and runs VideoLoadingTask. Once the surface exists, stopPlayback
 * clears earlier playback and clicks the play button; openStream prepares a new player
 * asynchronously, and onPrepared sizes the seek bar and starts it. The player is released on
 * completion, stop, surface loss, the back key and most menu choices.
 */
package com.pellatia.playerui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.EmptyHolder;
import com.pellatia.utils.GeqState;
import com.pellatia.utils.ReceiverRegistry;
import com.pellatia.utils.RepeatButtonController;
import com.pellatia.utils.ShuffleButtonController;
import com.pellatia.utils.TransparentRelativePanel;

/**
 * The activity is its own surface callback and player listener; each player built in openStream
 * registers it for error, seek-complete, completion and prepared events.
 */
public class StreamingVideoMediaPlayer extends Activity implements SurfaceHolder.Callback,
MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener
{
	SurfaceView videoSurface;
	/**
	 * Null when no stream is open; every release path sets it to null, so later paths can test it.
	 */
	MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	ImageButton playButton;
	private ImageButton nextButton;
	private ImageButton prevButton;
	SeekBar progressBar;

	private TextView titleView;
	private TextView artistView;
	boolean playbackReady;
	
	TextView elapsedTimeView;
	private TextView totalTimeView;
	
	private SharedPreferences prefs;
	private CCommandFramework commandFramework;
	
	private BrowseState menu;
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it.
	 */
	static CTrackInfo trackInfo;
	/**
	 * Static, so it survives activity recreation and the display property is sent to the framework
	 * at most once per process.
	 */
	private static boolean displayConfigured = false;

	private ReceiverRegistry timerReceiver;
	private ShuffleButtonController shuffleControl;
	private GeqState eqControl;

	/**
	 * loading is true from onCreate until the stream is prepared, fails or completes.
	 */
	boolean loading, controlsShown;
	/**
	 * Set to 1 only by menu item 14, and reset to 0 before onOptionsItemSelected returns.
	 */
	private int pendingAction = 0;
	boolean userExiting;
	boolean playing = false;
	
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	private VideoLoadingTask streamTask;
	
	/**
	 * Holds "N/A" until changed; onSaveInstanceState compares it with "Ringing" and "Off Hook".
	 */
	String callStateText = "N/A";
	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	private boolean surfaceReady;
	
	
	/**
	 * controlsShown follows the visibility passed in, while the full-screen window flags are
	 * applied either way, so showing the controls never brings back the status bar.
	 */
	final void setControlsVisibility(int visibility)
	{	
			controlsShown = (visibility == View.VISIBLE);
			
			ImageButton eq = (ImageButton) findViewById(R.id.eq);			
			eq.setVisibility(visibility);
			
			ImageButton addBookmark = (ImageButton) findViewById(R.id.addBookmark);
			addBookmark.setVisibility(visibility);
					
			ImageButton shuffle = (ImageButton) findViewById(R.id.shuffle);
			shuffle.setVisibility(visibility);
			
			ImageButton repeat = (ImageButton) findViewById(R.id.repeat);
			repeat.setVisibility(visibility);
			
			prevButton.setVisibility(visibility);
			nextButton.setVisibility(visibility);
			
			playButton.setVisibility(visibility);
			
			titleView.setVisibility(visibility);							
			artistView.setVisibility(visibility);
	
			totalTimeView.setVisibility(visibility);
			elapsedTimeView.setVisibility(visibility);
			progressBar.setVisibility(visibility);
	
			TextView videoText = (TextView) findViewById(R.id.str_wndtitle);
			videoText.setVisibility(visibility);
			
			RelativeLayout vidLayout = (RelativeLayout) findViewById(R.id.main_layout);
			
			Window window = getWindow();
			
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status-bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // stop forcing the status-bar
			
			vidLayout.requestLayout();
			vidLayout.setVisibility(visibility);
			
			TransparentRelativePanel transLayout = (TransparentRelativePanel) findViewById(R.id.main_layout);
			transLayout.setVisibility(visibility);
	}
	
	private void stopPlayback()
	{
		boolean isPlaying = prefs.getBoolean("IsPlaybackOn", false);
		CTrackInfo.trace();
		// The notification with id 1 is cancelled whatever the stored state.
		NotificationManager notifyMgr = (NotificationManager) getSystemService("notification");
		notifyMgr.cancel(1);
		
		// Only when IsPlaybackOn was stored: the flag is cleared and committed, then message 12 is
		// sent to the audio service, and a RemoteException is ignored.
		if(isPlaying)
		{
			CTrackInfo.trace();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsPlaybackOn", false);
			editor.commit();
			Messenger serviceMessenger = AudioService.getMessenger();

			try
			{
				serviceMessenger.send(Message.obtain(null, 12, 0, 0));
			}
			catch(RemoteException e)
			{}
		}					
	
		trackInfo.reset();
		// trackInfo is reset first, then the play button's listener runs as if tapped.
		playButton.performClick();
		
		CTrackInfo.trace();
	}
	
	/**
	 * Creates a new media player for the URL passed in the intent and starts preparing it
	 */
	void openStream()
	{
		try
		{
			// Any earlier player is stopped and released before a new one is made, so only one is
			// held at a time.
			if(mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The display is attached before the data source is set; because preparation is
			// asynchronous, onPrepared or onError reports the outcome later.
			mediaPlayer.setDisplay(videoSurface.getHolder());
			
			String url = getIntent().getStringExtra("OpenURL");
			// The address serves as the title until onPrepared sets it again.
			trackInfo.m_sTitle = url;
			CTrackInfo.trace();
			mediaPlayer.setDataSource(this, Uri.parse(url));
			CTrackInfo.trace();
			mediaPlayer.prepareAsync();
			CTrackInfo.trace();
		}
		catch(Exception ex)
		{
			CTrackInfo.trace();
			if(mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// A refused address ends as a stream refused while preparing: the error dialog.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		}
	}
	
	/**
	 * Runnable object for processing the elapsed time for a file
	 */
	private Runnable seekBarUpdater = new VideoProgressRunnable(this);
	
	Handler handler = new VideoMessageHandler(this);
	
	/**
	 * Shows the pause image when m_iIsPlayed is 1 and the play image otherwise, moves the seek bar
	 * to the elapsed time, and clears the title and artist text.
	 */
	final void updateTrackUI()
	{
		if(trackInfo.m_iIsPlayed == 1)
		{
			playButton.setImageResource(R.drawable.pause_button);
		}
		else
		{
	     	playButton.setImageResource(R.drawable.play);
		}
		progressBar.setProgress(trackInfo.m_iElapsedTime);
		CTrackInfo.trace();
		
		String totalText = trackInfo.getTotalText();
		totalTimeView.setText(totalText);
		artistView.setText("");
		titleView.setText("");
		
	}	
	
	/**
	 * Created with the activity, so it exists before onCreate attaches it to the play button.
	 */
	private View.OnClickListener clickListener = new VideoPlayPauseClickListener(this);

	/**
	 * Called on the SeekBarUpdater thread while the state is -1 (ended or not yet started). It must
	 * not touch views; it only traces.
	 */
	static void notifyPlaybackEnded()
	{
		CTrackInfo.trace();
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) 
	{
	  	CTrackInfo.trace();
	  	
	}
	
	/**
	 * Also reached from onSaveInstanceState during a call. The player is reset and released, the
	 * field is left null, and the activity finishes, so a finished stream closes the screen.
	 */
	public void onCompletion(MediaPlayer mp)
	{
		CTrackInfo.trace();
		
	     playing = false;
	     this.mediaPlayer = mp;
	      
	     if (mediaPlayer != null)
	     {
	    	 CTrackInfo.trace();
	    	 mediaPlayer.reset();
	         mediaPlayer.release();
	         mediaPlayer = null;
	     }

	     loading = false;	     
	     CTrackInfo.trace();
	     finish();

	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
	    CTrackInfo.trace();
	    
	    // Any orientation other than landscape is answered by requesting landscape again.
	    if(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The call state listener is registered first, so it is active even when the activity finishes
	 * early below; onDestroy unregisters it.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		CTrackInfo.trace();
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new CallStateListener(this);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Window features must be requested before setContentView adds content; the platform
		// throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		trackInfo = new CTrackInfo();
		commandFramework = AudioService.initFramework(this);
		// This runs only when landscape is not already requested, and displayConfigured limits the
		// display step to the first such creation.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
			if(!displayConfigured)
			{
				displayConfigured = true;
				
				WindowManager windowManager = (WindowManager) getSystemService("window");
				Display display = windowManager.getDefaultDisplay();
				
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();
				
				EmptyHolder displayAttributes = new EmptyHolder();
				commandFramework.Pellatia_Command_SetDisplayProperty(displayAttributes);
				
				
			}
		}
		trackInfo.reset();
		userExiting = false;
		playbackReady = true;
		loading = true;
		surfaceReady = false;
		
		ImageView albumImage = (ImageView) findViewById(R.id.playAAImage);
		albumImage.setVisibility(View.GONE);
		
		videoSurface = (SurfaceView) findViewById(R.id.VideoSurface);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		// The preference defaults to true, so with no stored choice the activity toasts and
		// finishes. Views, controls and timerReceiver are then left unset.
		boolean usePellatiaDecoder = this.prefs.getBoolean("prefKeyCodecOption", true);
		
		if(usePellatiaDecoder)
		{
			Toast.makeText(this, R.string.strPellatiaModePlaying, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			Toast.makeText(this, R.string.strSytemModePlaying, Toast.LENGTH_SHORT).show();
			commandFramework.Pellatia_Command_SetDecodingMode(101);
			
			ImageButton eq = (ImageButton) findViewById(R.id.eq);
			int geqMode = this.prefs.getInt("GeqIndex", 0);
		    eqControl = new GeqState(geqMode, this.commandFramework);
			ImageButton shuffle = (ImageButton) findViewById(R.id.shuffle);
			int shuffleState = this.prefs.getInt("ShuffleOn", 0);
			shuffleControl = new ShuffleButtonController(shuffle, shuffleState, this.commandFramework);
			ImageButton repeatBtn = (ImageButton)findViewById(R.id.repeat);
			
			@SuppressWarnings("unused")
			RepeatButtonController repeatControl = new RepeatButtonController(repeatBtn, this);
			// The seek bar, bookmark, previous and next controls start disabled.
			progressBar = (SeekBar) findViewById(R.id.play_progress);
			progressBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
			progressBar.setEnabled(false);
			
			ImageButton btnAddBookmark = (ImageButton) findViewById(R.id.addBookmark);
			btnAddBookmark.setEnabled(false);
			
			titleView = (TextView) findViewById(R.id.str_title);
			artistView = (TextView) findViewById(R.id.str_artist);
			
			totalTimeView = (TextView) findViewById(R.id.time_total);
			
			elapsedTimeView = (TextView) findViewById(R.id.time_elapsed);
			elapsedTimeView.setText("00:00");
			
			playButton = (ImageButton) findViewById(R.id.play);
			playButton.setOnClickListener(clickListener);
			playButton.setImageResource(R.drawable.play);

			prevButton = (ImageButton) findViewById(R.id.prev);
			prevButton.setEnabled(false);
			prevButton.setImageResource(R.drawable.prev);
			
			nextButton = (ImageButton) findViewById(R.id.next);
			nextButton.setEnabled(false);
			nextButton.setImageResource(R.drawable.next);
			
			
			getWindow().setFormat(PixelFormat.UNKNOWN);
			surfaceHolder = videoSurface.getHolder();
			// With this callback added, surfaceCreated later runs stopPlayback and sets
			// surfaceReady.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
			menu = new BrowseState(2, this);
			Thread seekBarThread = new Thread(seekBarUpdater, "SeekBarUpdater");
			seekBarThread.start();
	
			timerReceiver = new ReceiverRegistry(this);
			timerReceiver.register();
		
			// The task receives this activity as its only context argument.
			streamTask = new VideoLoadingTask(this, (byte) 0);
			streamTask.execute(new Context[] {this});	
		}

	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return super.onCreateOptionsMenu(menu);	
	}
	
	protected void onDestroy()
	{
		CTrackInfo.trace();
		// Player release runs first, then the receiver is unregistered if one was created.
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// not created when the activity finished early in onCreate
		if(timerReceiver != null)
		{
			timerReceiver.unregister();
		}
		// This runs even after the early finish, because telephonyManager and the listener are set
		// before that branch.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
		CTrackInfo.trace();
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
    {
		// mp is null when openStream's catch calls this, so the field is left null then.
		mediaPlayer = mp;
		loading = false;


		CTrackInfo.trace();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Playback Error");
		builder.setMessage("URL not supported");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new VideoCompletionDialogListener(this));

		AlertDialog alertDlg = builder.create();
		alertDlg.show();

		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion; the dialog's OK goes to VideoCompletionDialogListener.
		return true;
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back or delete saves the shuffle mode, GEQ index and track id, releases the player and
		// clears IsPlaybackOn. The key is still passed to the default handling afterwards.
		if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DEL))
		{
			CTrackInfo.trace();
			userExiting = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("ShuffleOn", shuffleControl.getShuffleMode());
			editor.putInt("GeqIndex", eqControl.getGeqState());
			editor.putInt("lptTrackId", trackInfo.m_iTrackId);
			editor.commit();
			CTrackInfo.trace();
			try
			{
				if(mediaPlayer != null)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			catch(Exception ex)
			{
				CTrackInfo.trace();
				if(mediaPlayer != null)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			
			editor = prefs.edit();
			editor.putBoolean("IsPlaybackOn", false);
			editor.commit();
			CTrackInfo.trace();
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Item 14 sets pendingAction to 1, which keeps the player alive. Any other item
			// releases it after the menu handles it, so item 14 keeps the stream and item 3 stops
			// it.
			case 14:
			menu.onItemSelected(item);
			pendingAction = 1;
			break;
			
			default:
			menu.onItemSelected(item);
			break;
		}
		
		if((pendingAction == 0) &&(mediaPlayer != null))
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		pendingAction = 0;
		
		return true;
		
	}
	
	public void onPrepared(MediaPlayer mp)
	{
		mediaPlayer = mp;
		CTrackInfo.trace();
		
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();

		progressBar.setProgress(0);
		// The seek bar's maximum becomes the duration, so progress values are on the duration's
		// scale; a 90000 ms stream gives a maximum of 90000.
		progressBar.setMax(mediaPlayer.getDuration());
		
		trackInfo.m_iTotalTime = mediaPlayer.getDuration();
		trackInfo.m_sTitle = getIntent().getStringExtra("OpenURL");		
		
		String totalText = CTrackInfo.formatTime(mediaPlayer.getDuration());
		totalTimeView.setText(totalText);
		CTrackInfo.trace();
		
		// Playback starts as soon as preparation ends; playing and playbackReady are set true and
		// loading false afterwards.
		mediaPlayer.start();
		
		CTrackInfo.trace();
		
		playbackReady = true;
		playing = true;
		loading = false;

		CTrackInfo.trace();
		
	}
	
	protected void onResume()
	{
		
		CTrackInfo.trace();
		
		// surfaceReady is false on the first resume, so stopPlayback waits for surfaceCreated. On
		// later resumes with a live surface it runs here.
		if(surfaceReady)
		{
			CTrackInfo.trace();
			stopPlayback();
		}
		super.onResume();
		
		CTrackInfo.trace();
		
		
	}
	
	protected void onSaveInstanceState(Bundle appState)
	{
		// During a ringing or off-hook call, saving state ends playback through onCompletion,
		// which also finishes the activity.
		if((callStateText == "Ringing") || (callStateText == "Off Hook"))
		{
			onCompletion(mediaPlayer);
		}
	}
	
	public void onSeekComplete(MediaPlayer mp)
	{
		mediaPlayer = mp;
		
	}
	
	public void onStop()
	{
		CTrackInfo.trace();

		// Stopping the activity always drops the player; a new one has to be built by openStream.
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;   
		}
		super.onStop();	
		CTrackInfo.trace();
	}

	
	public boolean onTouchEvent(MotionEvent event)
	{
		CTrackInfo.trace();

		
		boolean handled = true;
		
		// Lifting a finger shows the controls and consumes the event.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			setControlsVisibility(View.VISIBLE);
		}
		else
		{
			handled = super.onTouchEvent(event);
		}
		return handled;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

		CTrackInfo.trace();
	}
	
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		CTrackInfo.trace();

		// stopPlayback runs before surfaceReady is set, and the flag then lets later onResume
		// calls do this themselves.
		stopPlayback();
		surfaceReady = true;
	}
	
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		CTrackInfo.trace();

		// The player is released because its display surface is gone; clearing surfaceReady makes
		// onResume wait for the next surfaceCreated.
		if(mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		surfaceReady = false;
	}
	
	

}
