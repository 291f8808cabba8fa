package com.pellatia.library;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.RemoteControlReceiver;
import com.pellatia.utils.StatusCallback;
import com.pellatia.utils.VolumeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioService extends Service
{
    boolean playbackStarted;
    int notificationState;
    /**
     * Set by pauseTrack and cleared by resumeTrack; it tracks only the MediaPlayer path, not the
     * framework.
     */
    boolean paused;
    /**
     * MediaPlayer used by the java codec path; each loadTrack releases the previous one and builds
     * a new one, and it is null when no track is loaded.
     */
    MediaPlayer player;
    /**
     * Current track id, persisted as lptTrackId and used for the notification title, the track key
     * and framework play calls; changeTrack stores the id with its failure bit masked off.
     */
    int trackId;
    /**
     * Read from the PlayListId extra on each bind. Ids 8 to 11 suppress notifications, 13 turns
     * off sort inversion in skipTrack, and 15, 16, 17 and 19 flip the published skip direction.
     */
    int playlistId;
    String playlistName;
    /**
     * Resume position in milliseconds; when it is above 0, a prepared player seeks here before
     * starting, and stopTrack(1) refreshes it from the player.
     */
    int elapsedTime;
    /**
     * Shared by the static helpers and every instance. It is created by initFramework,
     * startEngineThreads or broadcastTrackInfo and is cleared only by releaseFramework.
     */
    static CCommandFramework commandFramework;
    /**
     * 100 selects the native codec and 101 the java codec; it is rewritten on every isNativeCodec
     * call.
     */
    private static int codecMode;

    /**
     * Replaced by each onCreate and returned to binders; it is null until the first service
     * instance is created.
     */
    private static Messenger messenger;
    private NotificationManager notificationManager;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    boolean playbackFlag;
    private Runnable backgroundTask;
    Handler handler;
    /**
     * Set in onCreate; onDestroy tears the engine down only while this and engineStarted are both
     * true.
     */
    private static boolean isServiceReady;
    public static boolean uiConnected = false;
    /**
     * Set once handleStartIntent has started the background thread; a later start intent then only
     * re-arms playRequested instead of initializing again.
     */
    public static boolean engineStarted;
    private ShutdownReceiver shutdownReceiver;
    /**
     * Records whether startForeground has run, so sendNotification promotes the service only once
     * and removeNotification calls stopForeground only when needed.
     */
    private boolean foregroundStarted = false;
    /**
     * Set by onUnbind and read by onRebind to drop the single stale client left from the previous
     * binding.
     */
    private boolean wasUnbound = false;


    private static Thread avEngineThread;
    private static Thread aEngineThread;
    private static Thread srcFadingThread;
    private static Thread ppmThread;
    private static Thread uieThread;
    private static Thread cfThread;
    /**
     * Holds the AudioTrack built by startEngineThreads; releaseFramework releases it and clears
     * both references.
     */
    private static CHolderAudioTrack audioTrackHolder;
    /**
     * Set by initFramework; onDestroy writes the storage status file only when this is non-null.
     */
    private static String dataPath = null;

    /**
     * Volume in dB read at engine start; lastVolume keeps the last value seen.
     */
    float volume;
    float lastVolume;
    public ScreenOnReceiver lockScreenReceiver = null;
    SleepTimer sleepTimer = null;

    /**
     * Single-slot listener: each set or register call replaces the previous one, and it receives
     * codes 40 and 42 with an empty string.
     */
    static StatusCallback primaryListener = null;
    /**
     * Receives the track key with code 42 and the elapsed time with code 43, but only while
     * uiConnected is true.
     */
    static StatusCallback secondaryListener = null;

    /**
     * Milliseconds taken by the last full scan in scanDrive, covering discovery, scanning, sorting
     * and clearing of the last-played entry.
     */
    private static long scanDurationMs = 0;

    /**
     * Appended to every action string below, so these actions differ from any with the same base
     * name but no suffix.
     */
    private static String packageSuffix = ".lite";
    /**
     * onCreate's command filter registers every action here except actionSetTrackInfo,
     * actionUpdateLpt and actionTimerExpired; actionUpdateLpt is instead passed to the widget
     * update calls.
     */
    public static final String actionTogglePlayPause = "com.pellatia.toggle_play_pause" + packageSuffix;
    protected static final String actionSetTrackInfo = "com.pellatia.set_track_info" + packageSuffix;
    public static final String actionServiceCommand = "com.pellatia.service_command" + packageSuffix;
    public static final String actionUpdateLpt = "com.pellatia.update_lpt" + packageSuffix;
    public static final String actionTimerCommand = "com.pellatia.timer_command" + packageSuffix;
    public static final String actionLockScreenRegister = "com.pellatia.lockscreenRegister_command" + packageSuffix;
    public static final String actionLockScreenUnregister = "com.pellatia.lockscreenUnRegister_command" + packageSuffix;
    public static final String actionTimerCancel = "com.pellatia.timer_cancelcommand" + packageSuffix;
    public static final String actionNext = "com.pellatia.next" + packageSuffix;
    public static final String actionPrev = "com.pellatia.prev" + packageSuffix;
    public static final String actionTogglePlayFrom = "com.pellatia.toggle_playfrom" + packageSuffix;
    public static final String actionToggleRepeat = "com.pellatia.toggle_repeat" + packageSuffix;
    public static final String actionToggleShuffle = "com.pellatia.toggle_shuffle" + packageSuffix;
    public static final String actionUpdate = "com.pellatia.update" + packageSuffix;
    public static final String actionTimerExpired = "com.pellatia.timer_expired" + packageSuffix;



    private Thread serviceThread;
    /**
     * Raw list of client Messengers. Whether it is empty decides if loadTrack installs
     * client-reporting listeners and if changeTrack loads the track itself or hands it to a client
     * with message 3.
     */
    ArrayList clients = new ArrayList();
    String statusText = "N/A";

    /**
     * Set by startPlayback and cleared by pausePlayback, so a pause while this is false does
     * nothing.
     */
    boolean isPlaying = false;

    SharedPreferences prefs;
    public static boolean pendingStart = false;
    public static boolean shutdownRequested = false;

    int pendingIndex;
    /**
     * Set by changeTrack when the framework reports a failed change; it then stops playback or is
     * sent to clients as StopTrack.
     */
    private boolean trackChangeFailed = false;
    /**
     * Both widget providers are taken from singletons, and the status paths update them when no UI
     * listener is connected.
     */
    PellatiaAudioWidgetProvider widgetSmall = PellatiaAudioWidgetProvider.getInstance();
    PellatiaAudioWidgetProviderLarge widgetLarge = PellatiaAudioWidgetProviderLarge.getInstance();

    /**
     * Gate for skipNext, skipPrevious and playFromElapsed. An accepted skip clears it, and
     * sendNotification, startEngineThreads and handleStartIntent set it again, so a second skip
     * before the next notification is ignored.
     */
    public static Boolean playRequested;

    // Media button registration is looked up by reflection.
    private static Method registerMediaButtonMethod;
    private static Method unregisterMediaButtonMethod;

    static {
        // Runs once at class load, so the reflective lookups are done before any instance calls
        // registerMediaButton or onDestroy.
        initializeStaticCompatMethods();
    }

    private AudioManager audioManager;
    private ComponentName remoteControlComponent;

    /**
     * True while the fixed-rate time update task is scheduled; startUpdateTimer does nothing while
     * it is set.
     */
    static boolean updateTimerRunning;
    /**
     * A shut-down executor cannot take new tasks, so callers of stopUpdateTimer set this to null
     * and startUpdateTimer builds a fresh one.
     */
    static ScheduledExecutorService updateExecutor;

    /**
     * getMethod finds only public methods. When either is missing the field stays null, and both
     * callers check for null before invoking.
     */
    private static void initializeStaticCompatMethods() {
        try {
            if (registerMediaButtonMethod == null) {
                registerMediaButtonMethod = AudioManager.class.getMethod(
                        "registerMediaButtonEventReceiver", ComponentName.class);
            }
            if (unregisterMediaButtonMethod == null) {
                unregisterMediaButtonMethod = AudioManager.class.getMethod(
                        "unregisterMediaButtonEventReceiver", ComponentName.class);
            }
        } catch (NoSuchMethodException e) {
            // Silently fail when the methods are not available.
        }
    }

    /**
     * Shuts the executor down and waits up to 1500 ms for a running task to finish. The executor
     * reference is left in place; callers null it themselves.
     */
    static void stopUpdateTimer()
    {
        CTrackInfo.trace();
        if(updateExecutor == null)
        {
            CTrackInfo.trace();
            updateTimerRunning = false;
        }
        else
        {
            // An executor that is already shut down only gets a trace; shutdown is still called,
            // which has no effect on it.
            if(updateExecutor.isShutdown() == true)
            {
                CTrackInfo.trace();
            }

            CTrackInfo.trace();
            updateExecutor.shutdown();

            try {
                CTrackInfo.trace();
                updateExecutor.awaitTermination(1500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            updateTimerRunning = false;
            CTrackInfo.trace();
        }
    }

    /**
     * Removes the notification, marks playback off, turns off and cancels any sleep timer, reports
     * the stopped state, then stops the service.
     */
    private void stopAndExit()
    {
        removeNotification();
        CTrackInfo.trace();

        // prefs is null when this runs from handleStartIntent before onCreate has assigned it, and
        // then no preference is touched.
        if(prefs != null)
        {
            setPlaybackOff(prefs);
            // The timer preference is cleared and committed before the sleep timer is cancelled,
            // so a restart does not see the timer as still active.
            if(prefs.getBoolean(getString(R.string.prefKeyTimer), false))
            {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(getString(R.string.prefKeyTimer), false);
                editor.commit();

                if(sleepTimer != null)
                {
                    sleepTimer.cancel();
                }
            }
        }

        // A connected UI receives the full track key with code 42. Otherwise both widgets are
        // refreshed and the primary listener gets an empty string with code 42.
        if (secondaryListener != null && uiConnected)
        {
            secondaryListener.onStatus(buildTrackKey(), 42);
        }
        else
        {
            if (widgetSmall != null) {
                widgetSmall.updateWidgetForTrack(AudioService.this, actionUpdateLpt);
            }

            if (widgetLarge != null)
            {
                widgetLarge.updateForCommand(AudioService.this, actionUpdateLpt);
            }

            if (primaryListener != null)
            {
                primaryListener.onStatus("", 42);
            }
        }

        CTrackInfo.trace();
        // stopSelf ends the service only after the status reports above, so listeners and widgets
        // see the final state first.
        stopSelf();
    }

    /**
     * Stops and terminates the framework, then frees the AudioTrack of startEngineThreads. A
     * service started by the launcher has the framework before any command made that AudioTrack.
     */
    private static void releaseFramework()
    {
        if(commandFramework != null)
        {
            // Stop comes before Terminate, and the AudioTrack is released only after the framework
            // that writes to it has been shut down.
            commandFramework.Pellatia_Command_Stop(1);
            commandFramework.Pellatia_Command_Terminate();
            if(audioTrackHolder != null)
            {
                audioTrackHolder.m_atMain.release();
                audioTrackHolder.m_atMain = null;
                audioTrackHolder = null;
            }
            // Clearing the static field lets the next initFramework call build and initialize a
            // new framework.
            commandFramework = null;
        }

        CTrackInfo.trace();
    }

    /**
     * The preference defaults to true, so an absent value selects the native codec; codecMode is
     * set as a side effect of each call.
     */
    private boolean isNativeCodec()
    {
        if(prefs.getBoolean("prefKeyCodecOption", true)) {
            codecMode = 100;		//Will enable native codec
        }
        else
        {
            codecMode = 101;			// Will enable javacodec
        }

        return (codecMode == 100);
    }

    /**
     * Written before each accepted skip so the cross-fade flag reads false when the track changes.
     */
    private void clearCrossFade() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("DoingCrossFade", false);
        editor.commit();
    }

    /**
     * Registers the remote control receiver so that media button events are sent to it.
     */
    final void registerMediaButton()
    {
        try {
              // The method is null when the reflective lookup failed, and then no registration
              // happens.
              if (registerMediaButtonMethod != null)
              {
                  registerMediaButtonMethod.invoke(audioManager, remoteControlComponent);
              }
        }
        catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception; wrap and re-throw */
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            // An access failure is only traced, so the service keeps running without media button
            // events.
            CTrackInfo.trace();
        }
    }

    /**
     * Registered in onCreate with the command filter and unregistered in onDestroy.
     */
    private BroadcastReceiver commandReceiver = new AudioServiceReceiver(this);

    /**
     * Returns 0 once preparation has been started and -1 on any exception, in which case the
     * player is released and left null. Playback itself begins later, in the prepared listener.
     */
    int loadTrack(int trackId)
    {
        try
        {
            // The file path is fetched before the old player is released; if this call throws, the
            // catch block releases the current player.
            String path = commandFramework.Pellatia_Command_GetTrackInfo(trackId, 10, "");
            CTrackInfo.trace();

            if (player != null)
            {
                CTrackInfo.trace();
                player.stop();
                player.release();
                player = null;
            }
            else
            {
                CTrackInfo.trace();
            }

            player = new MediaPlayer();
            // Keeps the screen on only when a display surface is attached; without one the call
            // has no effect.
            player.setScreenOnWhilePlaying(true);

            player.setOnErrorListener(new MediaPlayer.OnErrorListener(){

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    CTrackInfo.trace();
                    return true;
                }});

            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
            {

                @Override
                public void onSeekComplete(MediaPlayer mp)
                {
                    // Without a client, playback starts after every completed seek, so seekTrack
                    // on a paused player also resumes it.
                    mp.start();

                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // With no client, completion goes straight to onTrackCompleted, which repeats
                    // or advances the track.
                    onTrackCompleted(mp);

                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    // Example: elapsedTime 12000 seeks to 12 s and the seek listener starts
                    // playback, while elapsedTime 0 starts at once and saves the track id. The id
                    // is saved only on this second path.
                    if (elapsedTime > 0)
                    {
                        CTrackInfo.trace();
                        player.seekTo(elapsedTime);
                    }
                    else
                    {
                        CTrackInfo.trace();
                        player.start();
                        saveTrackId();
                    }
                }
            });

            // A bound client gets every player event as a message (0, 30, 31, 32) and starts the
            // prepared player itself with command 14; with no client the listeners above act alone.
            if (clients.size() != 0)
            {
                player.setOnErrorListener(new PlaybackErrorListener(this));
                player.setOnSeekCompleteListener(new SeekCompleteListener(this));
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
                player.setOnPreparedListener(new AudioServicePreparedListener(this));
            }

            // The stream type must be set before preparation, and setDataSource must come before
            // prepareAsync, or the player throws an IllegalStateException caught below.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            // prepareAsync returns immediately, so loadTrack reports success before the file has
            // been checked for playability.
            player.prepareAsync();

            CTrackInfo.trace();
            return 0;
        }
        catch (Exception ex)
        {
            if (player != null)
            {
                CTrackInfo.trace();
                player.stop();
                player.release();
                player = null;
            }

            return -1;
        }
    }

    /**
     * Builds and initializes the framework only when none exists and otherwise returns the
     * existing one. It returns null when Pellatia_Command_Init reports a negative result.
     */
    public static CCommandFramework initFramework(Context context)
    {
        if (commandFramework == null)
        {

            // The external storage root becomes the media path and the app files directory the
            // database path; both are set before Init.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            dataPath = context.getFilesDir().getAbsolutePath();
            commandFramework = new CCommandFramework();
            try
            {
                StorageDiscovery.scanStorage();
                // Reads the storage count written by onDestroy. Example: the file holds 1 and two
                // storage paths are found now, so 2 > 1 shows the add-on card toast.
                Scanner scanner = new Scanner (new File(dataPath+"/picussdcardstatus"));
                String savedCount = scanner.nextLine();
                scanner.close();
                if(StorageDiscovery.storagePaths.size() > Integer.parseInt(savedCount))
                {
                    Toast.makeText(context, R.string.strAddOnSdcard, Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Storage paths are cleared so the next scanStorage call starts from an empty list.
            StorageDiscovery.clearStoragePaths();

            commandFramework.Pellatia_Command_SetDatabasePath(dataPath);
            commandFramework.Pellatia_Command_SetMediaPath(path);

            if (commandFramework.Pellatia_Command_Init() < 0)
            {
                CTrackInfo.trace();
                // releaseFramework clears the static field, so the returned null matches
                // commandFramework afterwards.
                releaseFramework();
                return null;
            }
        }
        else
        {
            CTrackInfo.trace();
        }

        return commandFramework;
    }

    /**
     * handles start intent. It initializes the framework, applies the stored settings and starts
     * the service background thread if the engine is not started yet.
     * @param intent intent used to call onStart or onStartCommand (this method gets called from one of them).
     */
    private void handleStartIntent(Intent intent)
    {
        // START_STICKY restarts deliver a null intent, and such a restart stops the service
        // instead of starting the engine.
        if(null == intent)
        {
            CTrackInfo.trace();
            stopAndExit();
        }
        else if(false == intent.getBooleanExtra("ValidStart", false))
        {
            CTrackInfo.trace();
            stopAndExit();
        }
        else if(true == engineStarted)
        {
            CTrackInfo.trace();
            playRequested = true;
        }
        else
        {
            CTrackInfo.trace();

            commandFramework = initFramework(this);
            // Without the framework the engine cannot start, so the service ends.
            if(commandFramework == null)
            {
                CTrackInfo.trace();
                stopSelf();
                return;
            }

            volume = VolumeUtils.getVolumeDb(this);
            if(volume!=lastVolume)
            {
                lastVolume = volume;
            }


            // Effect settings are pushed into the framework before the background thread starts.
            // Bass and treble are sent only when tone control is enabled.
            EffectsPreferences.applyCrossFadeSettings(prefs, commandFramework);

            if (EffectsPreferences.isToneEnabled(prefs))
            {
                EffectsPreferences.applyBassValue(prefs, commandFramework);
                EffectsPreferences.applyTrebleValue(prefs, commandFramework);
            }

            EffectsPreferences.applyReverbEnvironment(prefs, commandFramework);

            EffectsPreferences.applyEqFlag(prefs, commandFramework, EffectsPreferences.isEqEnabled(prefs), true);
            EffectsPreferences.applySwState(prefs, commandFramework);
            // The stored sort order is handed to the framework; an order of 1 also inverts the
            // direction of skips and track changes here.
            int sortIndex = prefs.getInt("prefKeySortOrder", 0);
            commandFramework.Pellatia_Command_SetSortOrder(sortIndex);

            CTrackInfo.trace();
            CTrackInfo.trace();

            // The handler and runnable are rebuilt on every engine start, both bound to this
            // service instance.
            updateTimerRunning = false;
            backgroundTask = null;
            handler  = null;
            backgroundTask = new BackgroundPlayerThread(this);
            handler = new DisplayUpdateHandler(this);

            CTrackInfo.trace();

            serviceThread= new Thread(backgroundTask, "ServiceBackgroundThread");
            serviceThread.start();
            // engineStarted is set after the thread starts, and onDestroy relies on it to
            // interrupt that thread.
            engineStarted = true;
            playRequested = true;
            CTrackInfo.trace();
        }
    }

    /**
     * Sends the given message to every registered client messenger.
     * @param msg
     */
    void sendMessageToUI(Message msg)
    {
        CTrackInfo.trace();

        // A client that throws RemoteException is removed, while any other exception is printed
        // and the client is kept.
        for (int i=clients.size()-1; i>=0; i--)
        {
            try
            {
                CTrackInfo.trace();
                if(clients.size() != 0)
                {
                    Messenger clientMessenger = (Messenger)clients.get(i);
                    clientMessenger.send(msg);
                }
                else
                {
                    CTrackInfo.trace();
                }

            }
            catch (android.os.RemoteException e)
            {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                CTrackInfo.trace();
                clients.remove(i);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                CTrackInfo.trace();
            }
        }
    }

    // Starts the periodic elapsed time sender when the java codec is used.
    void startUpdateTimer()
    {
        CTrackInfo.trace();
        // A running timer is left as is, so repeated calls do not stack tasks.
        if(updateTimerRunning)
        {
            CTrackInfo.trace();
            CTrackInfo.trace();
        }
        else if(!prefs.getBoolean("prefKeyCodecOption", true))
        {
            updateExecutor = Executors.newSingleThreadScheduledExecutor();
            updateExecutor.scheduleAtFixedRate(new TimeUpdateTask(this), 1000, 1000, TimeUnit.MILLISECONDS);
            updateTimerRunning = true;
            CTrackInfo.trace();
            CTrackInfo.trace();
        }
    }

    public static void setPrimaryListener(StatusCallback l)
    {
        primaryListener = l;
    }

    /**
     * Only the AV engine thread is checked; the result is false before startEngineThreads has run.
     */
    public static boolean isEngineAlive()
    {
        return (avEngineThread == null ? false : avEngineThread.isAlive());
    }

    /**
     * Static counterpart of isPlaybackActive for callers without a service instance; it reads the
     * same key, default false.
     */
    public static boolean isPlaybackOn(SharedPreferences prefs)
    {
        return prefs.getBoolean("IsPlaybackOn", false);
    }

    /**
     * With saveTime 1 the current position is stored and persisted as lptResumeTime; any other
     * value drops it. Clients then get message 33 with elapsed time 0, and the result is 0 in
     * every case.
     */
    int stopTrack(int saveTime)
    {
        CTrackInfo.trace();
        if(player != null)
        {
            CTrackInfo.trace();
            if(saveTime == 1)
            {
                CTrackInfo.trace();
                elapsedTime = player.getCurrentPosition();
                saveResumeTime();
            }
            CTrackInfo.trace();

            // The timer is stopped before the player is released, so a running update task is not
            // left reading a released player.
            stopUpdateTimer();
            updateExecutor = null;

            CTrackInfo.trace();
            player.stop();
            player.release();
            player = null;
        }
        else
        {
            CTrackInfo.trace();
            stopUpdateTimer();
            updateExecutor = null;
        }


        CTrackInfo.trace();
        Bundle bundle = new Bundle();
        Message message = new Message();
        bundle.putInt("msg", 33);
        bundle.putInt("elapseTime", 0);
        message.setData(bundle);
        sendMessageToUI(message);
        CTrackInfo.trace();
        return 0;
    }

    /**
     * Builds six named engine threads and a 44100 Hz stereo 16-bit streaming AudioTrack at the
     * minimum buffer size, hands it to the framework, then starts the threads.
     */
    public static void startEngineThreads()
    {
        avEngineThread = new Thread(new EngineThread(), "AV Engine native");
        aEngineThread =  new Thread(new AudioPlaybackThread(), "AEngine native");
        srcFadingThread = new Thread(new SrcFadingThread(), "Audio SrcFading native");
        ppmThread = new Thread(new PpmThread(), "PPM native");
        uieThread = new Thread(new UieThread(), "UIE native");
        cfThread = new Thread(new ConfigFrameThread(), "CF native");

        audioTrackHolder = new CHolderAudioTrack();
        // The minimum buffer size comes in bytes from the platform for this exact rate, channel
        // and encoding, and it is also used as the track's buffer size.
        final int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrackHolder.m_atMain = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

        // Creates a framework without Pellatia_Command_Init when none exists.
        if(commandFramework == null)
        {
            commandFramework = new CCommandFramework();
        }

        // The AudioTrack is handed to the framework before any engine thread starts.
        commandFramework.Pellatia_Command_SetAudioTrack(audioTrackHolder);

        CTrackInfo.trace();
        avEngineThread.start();
        aEngineThread.start();
        srcFadingThread.start();
        ppmThread.start();
        uieThread.start();
        cfThread.start();
        playRequested = true;
        CTrackInfo.trace();
    }

    public static void scanDrive(Context context)
    {
        CTrackInfo.trace();
        // A state of 0 starts a full scan of every storage path. Otherwise a rescan runs only when
        // PlayerUI.legacyUpgrade is set, and nothing happens in any other case.
        int state = commandFramework.Pellatia_Command_CheckNoRecords();
        CTrackInfo.trace();

        if(state==0)
        {
            // Requires a context that is an Activity; any other context makes the check fail
            // inside its own try block.
            isExternalVolumeReady(context);
            long startTime = System.currentTimeMillis();
            StorageDiscovery.scanStorage();


            for(int index=0;index<StorageDiscovery.storagePaths.size();index++)
            {
                CTrackInfo.trace();

            }

            // Each storage path is set as the media path and scanned in turn, so after the loop
            // the framework's media path is the last storage path found.
            for(int index=0;index<StorageDiscovery.storagePaths.size();index++)
            {
                CTrackInfo.trace();
                commandFramework.Pellatia_Command_SetMediaPath((String) StorageDiscovery.storagePaths.get(index));
                commandFramework.Pellatia_Command_ScanDrive();

            }

            StorageDiscovery.clearStoragePaths();
            CTrackInfo.trace();

            // After the scan the framework sorts with mode 0, rechecks its records, then sorts
            // with mode 4 before the last-played entry is cleared.
            commandFramework.Pellatia_Command_Sort(0);
            CTrackInfo.trace();
            commandFramework.Pellatia_Command_CheckNoRecords();
            CTrackInfo.trace();

            commandFramework.Pellatia_Command_Sort(4);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if(LastPlayedPrefs.hasLastPlayed(prefs))
            {
                LastPlayedPrefs.clearLastPlayed(prefs);
            }

            scanDurationMs = System.currentTimeMillis() - startTime;
            CTrackInfo.trace();
        }
        else if(PlayerUI.legacyUpgrade == true)
        {
            // Example: 0 deleted tracks and rescans returning 2 and 0 give scanCount 2, so the
            // library is resorted with mode 0 and the last-played entry is cleared.
            int deletedTracks = commandFramework.Pellatia_Command_Checkdeletedtrack();
            commandFramework.Pellatia_Command_Sort(4);
            StorageDiscovery.scanStorage();

            int scanCount = 0;
            for(int index=0;index<StorageDiscovery.storagePaths.size();index++)
            {
                CTrackInfo.trace();
                commandFramework.Pellatia_Command_SetMediaPath((String) StorageDiscovery.storagePaths.get(index));
                scanCount += commandFramework.Pellatia_Command_RescanMedia(0);
            }

            StorageDiscovery.clearStoragePaths();

            if(scanCount > 0 || deletedTracks > 0)
            {
                commandFramework.Pellatia_Command_Sort(0);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                LastPlayedPrefs.clearLastPlayed(prefs);
            }

            // Clearing the flag makes the rescan run once per set of the flag rather than on every
            // call.
            PlayerUI.legacyUpgrade = false;
        }

        CTrackInfo.trace();
    }

    /**
     * Static so stopAndExit and other callers can clear the flag with only a preferences object.
     */
    public static void setPlaybackOff(SharedPreferences prefs)
    {
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean("IsPlaybackOn", false);
        editor.commit();
    }

    /**
     * Same effect as setPrimaryListener: the one slot is replaced.
     */
    public static void registerPrimaryListener(StatusCallback l)
    {
        primaryListener = l;
    }

    /**
     * Starts the MediaPlayer and tells the framework to play the current track; without a player
     * nothing happens. The result is 0 in every case.
     */
    int resumeTrack()
    {
        CTrackInfo.trace();
        if(player != null)
        {
            CTrackInfo.trace();
            player.start();
            commandFramework.Pellatia_Command_Play(trackId);
            paused = false;
        }
        CTrackInfo.trace();
        return 0;
    }

    /**
     * Last skip offset, also published as PlayerUI.trackChangeDirection.
     */
    int trackDelta = 0;
    /**
     * skips by the given offset.
     */
    private void skipTrack(int delta)
    {
        // The same sort order as changeTrack; an order of 1 inverts the requested direction before
        // it reaches the framework.
        int sortIndex = prefs.getInt("prefKeySortOrder", 0);

        // Playlist 13 is treated as sort order 0, so its skips are never inverted.
        if(playlistId == 13)
            sortIndex = 0;

        if(sortIndex == 1)
            delta *= -1;

        // Skips go through the framework with skip argument 1, while onTrackCompleted's advance
        // passes 0 through changeTrack; the returned track id is not read here.
        commandFramework.Pellatia_Command_ChangeTrack(delta, 1);

        // The framework gets the inverted delta. For playlists 15, 16, 17 and 19 under sort order
        // 1, the published offset flips back: a request of +1 is sent as -1 while trackDelta
        // becomes +1. For other playlists trackDelta stays -1.
        if (sortIndex == 1 &&
                          ((playlistId == 19) || (playlistId == 16) || (playlistId == 15)
                          || (playlistId == 17)))
            trackDelta = (-1 * delta * 1);
        else
            trackDelta = (delta * 1);
        PlayerUI.trackChangeDirection = trackDelta;
    }

    public static void setSecondaryListener(StatusCallback l)
    {
        secondaryListener = l;
    }

    /**
     * Returns true only when the media scanner query returns exactly one row whose first column
     * reads external. A non-Activity context, a null cursor or any exception yields false.
     */
    private static boolean isExternalVolumeReady(Context context)
    {
        boolean ret = false;
        try
        {
            Uri uri = MediaStore.getMediaScannerUri();
            Cursor cursor = ((Activity)context).managedQuery(uri, new String[] { MediaStore.MEDIA_SCANNER_VOLUME },
                    null, null, null);
            if (null != cursor)
            {
                if (1 == cursor.getCount())
                {
                    cursor.moveToFirst();
                    ret = "external".equals(cursor.getString(0));
                }

                cursor.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Pauses only the MediaPlayer; the framework is not told, unlike in pausePlayback's native
     * branch.
     */
    int pauseTrack()
    {
        CTrackInfo.trace();
        if(player != null)
        {
            CTrackInfo.trace();
            player.pause();
            paused = true;
        }
        CTrackInfo.trace();
        return 0;
    }

    /**
     * returns an indication whether the audio engine is started or not.
     * @return returns true if engine has been started otherwise returns false.
     */
    public static boolean isEngineStarted()
    {
        return engineStarted;
    }

    /**
     * position is in milliseconds; the seek-complete listener set in loadTrack starts playback
     * afterwards, or with a client reports the new position as message 30.
     */
    int seekTrack(int position)
    {
        CTrackInfo.trace();
        // Without a loaded player the seek is skipped; the result is 0 in every case.
        if(player != null)
        {
            player.seekTo(position);
            CTrackInfo.trace();
        }
        CTrackInfo.trace();
        return 0;
    }

    /**
     * Null until onCreate has run, and replaced by each later onCreate.
     */
    public static Messenger getMessenger()
    {
        return messenger;
    }

    /**
     * Only the primary listener is told, with an empty string and code 40.
     */
    public static void notifyListenersRefresh() {
        if (primaryListener != null)
        {
            primaryListener.onStatus("", 40);
        }

    }

    /**
     * The framework returns the new track id, with a negative value meaning the change failed.
     * Example: a return with the sign bit set and low bits 5 gives 5 after masking, and
     * trackChangeFailed becomes true.
     */
    final void changeTrack(int direction, int skip)
    {
        CTrackInfo.trace();
        trackChangeFailed = false;

        // This local hides the field, and the field is updated only after the failure bit has been
        // masked off.
        int trackId;
        int	sortIndex = prefs.getInt("prefKeySortOrder", 0);
        if(sortIndex == 1)
            direction *= -1;

		trackId = commandFramework.Pellatia_Command_ChangeTrack(direction, skip);
        if(trackId < 0)
        {
            trackId &= 0x7FFFFFFF;
            trackChangeFailed = true;
        }

		this.trackId = trackId;

        CTrackInfo.trace();
        // The id is persisted before the track loads or the clients are told, so even a failed
        // change saves the masked id.
        saveTrackId();

        // With no client the service loads the track or stops playback itself. With clients it
        // sends message 3 with the id and the StopTrack flag and leaves both steps to them.
        if((clients.size() == 0))
        {
            if(!trackChangeFailed)
            {
                CTrackInfo.trace();
                loadTrack(this.trackId);
                sendNotification();
            }
            else
            {
                CTrackInfo.trace();
                stopTrack(0);
                removeNotification();

                // Equivalent to setPlaybackState(false), so IsPlaybackOn reads false after the end
                // of the list.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("IsPlaybackOn", false);
                editor.commit();
            }

        }
        else
        {
            CTrackInfo.trace();
            Bundle bundle = new Bundle();
            Message message = new Message();
            bundle.putInt("msg", 3);
            bundle.putInt("lptTrackId", this.trackId);
            bundle.putBoolean("StopTrack", trackChangeFailed);
            message.setData(bundle);
            sendMessageToUI(message);
        }
        CTrackInfo.trace();
     }

    /**
     * The completed player becomes the current one. Repeat mode 2 restarts it from 0 and sends
     * message 34; every other mode releases it, stops the timer and advances by one.
     */
    public final void onTrackCompleted(MediaPlayer mp)
    {
        int repeatOption;
        CTrackInfo.trace();
        player = mp;
        repeatOption =  prefs.getInt("RepeatMode", 0);
        if(repeatOption == 2) /*Play Same*/
        {
            CTrackInfo.trace();
            // A seek while idle after completion fires the seek-complete listener, which starts
            // the player as well.
            player.seekTo(0);
            player.start();

            Bundle bundle = new Bundle();
            Message message = new Message();
            bundle.putInt("msg", 34);
            message.setData(bundle);
            sendMessageToUI(message);
        }
        else /*Play Next/All*/
        {
            if(player != null)
            {
                CTrackInfo.trace();
                player.stop();
                player.release();
                player = null;
            }

            CTrackInfo.trace();
            stopUpdateTimer();

            updateExecutor = null;
            updateTimerRunning = false;

            // Direction 1 with skip 0; the sort-order inversion in changeTrack still applies.
            changeTrack(1, 0);
            CTrackInfo.trace();
            CTrackInfo.trace();
        }
    }

    public final void setPlaybackState(boolean playbackState)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IsPlaybackOn", playbackState);
        editor.commit();
    }

    /**
     * Playlists 8 to 11 get no notification and no listener or widget update. For others the
     * notification is shown only while IsPlaybackOn is true.
     */
    public final void sendNotification()
    {
        CTrackInfo.trace();

        if((playlistId >= 8) && (playlistId <= 11))
        {
            CTrackInfo.trace();
        }
        else
        {
            CTrackInfo.trace();
            if(prefs.getBoolean("IsPlaybackOn", false))
            {
                String title = getString(R.string.app_name);
                Notification notification = new Notification(R.drawable.play, title, 0);
                // FLAG_NO_CLEAR keeps the entry from being swiped or cleared, so
                // removeNotification is the way it goes away.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
                Context context = getApplicationContext();
                String expandedText = title+" Playing(Service)";
                String expandedTitle = "";

                if(commandFramework != null)
                {
                    CTrackInfo ti = new CTrackInfo();
                    int ret = commandFramework.Pellatia_Command_GetTrackInfo(trackId, ti);
                    CTrackInfo.trace();
                    // A negative result leaves the title empty, and the notification still shows.
                    if(ret >= 0)
                    {
                        expandedTitle = ti.m_sTitle;
                    }
                }

                // The activity class is chosen from the preferences and playlist, and the extras
                // let it resume the same playlist, track and position.
                Intent notificationIntent = new Intent().setClassName(this, CTrackInfo.getPlayerClassName(prefs, playlistId));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("PlayListId", playlistId);
                notificationIntent.putExtra("PlayListName", playlistName);
                notificationIntent.putExtra("lptTrackId", trackId);
                notificationIntent.putExtra("ElapsedTime", elapsedTime);
                notificationIntent.putExtra("CallFromNotification", 1);

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                notification.setLatestEventInfo(context, expandedText, expandedTitle, contentIntent);
                // The first notification promotes the service to the foreground; later ones only
                // update the same id 1 through the manager.
                if(foregroundStarted == false)
                {
                    foregroundStarted = true;
                    startForeground(1, notification);
                    CTrackInfo.trace();
                }
                notificationManager.notify(1, notification);
            }

            CTrackInfo.trace();
            // With a connected UI listener the track key goes there. Otherwise the last played
            // track, with its title, is saved and both widgets are refreshed directly.
            if (secondaryListener != null && uiConnected)
            {
                secondaryListener.onStatus(buildTrackKey(), 42);
            }
            else
            {
                broadcastTrackInfo();
                widgetSmall.updateWidgetForTrack(AudioService.this, actionUpdateLpt);
                widgetLarge.updateForCommand(AudioService.this, actionUpdateLpt);
            }

            if (primaryListener != null)
            {
                // The primary listener gets codes 40 and 42 whether or not the UI branch above
                // ran.
                primaryListener.onStatus("", 40);
                primaryListener.onStatus("", 42);
            }

            // Re-arms the skip and play gate after each notification pass.
            playRequested = true;
        }
    }

    public final void saveTrackId()
    {
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putInt("lptTrackId", trackId);
        CTrackInfo.trace();
        editor.commit();
    }

    /**
     * Synchronized on the service, so concurrent callers write lptResumeTime one at a time.
     */
    public final synchronized void saveResumeTime()
    {
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putInt("lptResumeTime", elapsedTime);
        CTrackInfo.trace();
        editor.commit();
    }

    public final boolean isPlaybackActive()
    {
        return prefs.getBoolean("IsPlaybackOn", false);
    }

    /**
     * Acts only while isPlaying is true. It pauses the framework or the player according to the
     * codec preference, writes Playstate and IsPlaybackOn as false, then reports the new state.
     */
    public final void pausePlayback()
    {
        if(isPlaying)
        {
            // isNativeCodec reads the preference on each call, so changing it while playing
            // switches which engine a pause reaches.
            if(isNativeCodec())
            {
                if(commandFramework != null)
                {
                    commandFramework.Pellatia_Command_Pause();
                }
            }
            else
            {
                if(player != null)
                {
                    player.pause();
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("Playstate", false);
            editor.commit();

            isPlaying = false;
            setPlaybackState(isPlaying);

            if(secondaryListener != null && uiConnected)
            {
                secondaryListener.onStatus(buildTrackKey(), 42);

            }
            else
            {
                if (widgetSmall != null) {
                    widgetSmall.updateWidgetForTrack(AudioService.this, actionUpdateLpt);
                }

                if (widgetLarge != null)
                {
                    widgetLarge.updateForCommand(AudioService.this, actionUpdateLpt);
                }

                if (primaryListener != null)
                {
                    primaryListener.onStatus("", 42);
                }

            }
        }
    }

    /**
     * On the native path an empty playlist shows a warning and returns before any state is
     * written. Otherwise play starts, Playstate and IsPlaybackOn become true and the state is
     * reported.
     */
    public final void startPlayback()
    {
        if(isNativeCodec())
        {
            if(commandFramework != null)
            {
                // The count uses both the playlist id and name; a count of 0 or below triggers the
                // warning toast with the playlist name.
                int trackCount = commandFramework.Pellatia_Command_GetTrackCount(playlistId, playlistName);
                if(trackCount <= 0)
                {
                    Toast.makeText(this, String.format(getString(R.string.strWarningNoTracks), playlistName), Toast.LENGTH_SHORT).show();
                    return;
                }

                commandFramework.Pellatia_Command_Play(trackId);
            }
        }
        else
        {
            // The java path does not check the track count; with no loaded player only the
            // preferences change.
            if(player != null)
            {
                player.start();
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Playstate", true);
        editor.commit();

        isPlaying = true;
        setPlaybackState(isPlaying);

        if(secondaryListener != null && uiConnected)
        {
            secondaryListener.onStatus(buildTrackKey(), 42);

        }
        else
        {
            if (widgetSmall != null) {
                widgetSmall.updateWidgetForTrack(AudioService.this, actionUpdateLpt);
            }

            if (widgetLarge != null)
            {
                widgetLarge.updateForCommand(AudioService.this, actionUpdateLpt);
            }

            if (primaryListener != null)
            {
                primaryListener.onStatus("", 42);
            }

        }

        // The notification is sent only while notificationState is 0.
        if(notificationState == 0)
        {
            sendNotification();
        }
    }

    public final void skipNext()
    {
        // check if skipNext request should be accepted or not
        if(playRequested)
        {
            // With an empty playlist the gate is still consumed, so later skips wait for it to be
            // re-armed.
            int trackCount = commandFramework.Pellatia_Command_GetTrackCount(playlistId, playlistName);
            if(trackCount <= 0)
            {
                CTrackInfo.trace();
                playRequested = false;
            }
            else
            {
                playRequested = false;
                clearCrossFade();
                skipTrack(1);
            }

        }
        else
        {
            CTrackInfo.trace();
        }
    }

    public final void skipPrevious()
    {
        // check if skipPrevious request should be accepted or not
        if(playRequested)
        {
            // Unlike skipNext, an empty playlist here leaves playRequested set.
            int trackCount = commandFramework.Pellatia_Command_GetTrackCount(playlistId, playlistName);
            if(trackCount <= 0)
            {
                CTrackInfo.trace();
            }
            else
            {
                playRequested = false;
                clearCrossFade();
                skipTrack(-1);

            }
        }
        else
        {
            CTrackInfo.trace();
        }
    }

    /**
     * Gated by playRequested but does not clear it. The framework plays from elapsedTime, and the
     * connected UI gets that value as a string with code 43.
     */
    public final void playFromElapsed()
    {
        if(playRequested)
        {
            commandFramework.Pellatia_Command_PlayFrom(elapsedTime);
            if((secondaryListener != null) && uiConnected)
            {
                secondaryListener.onStatus(""+elapsedTime, 43);
            }
        }
        else
        {
            CTrackInfo.trace();
        }
    }

    public final void toggleShuffle()
    {
        int newShuffleMode;
        // Any stored value other than 1 becomes 1. Example: 0 becomes 1 and 1 becomes 0.
        int curShuffleMode =  prefs.getInt("ShuffleOn", 0);
        if(curShuffleMode == 1)
        {
            /* 0 ==> Shuffle Off */
            newShuffleMode = 0;
        }
        else
        {
            /* 1 ==> Shuffle On */
            newShuffleMode = 1;
        }

        // The preference is written even when no framework exists, so the mode is kept for the
        // next start.
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putInt("ShuffleOn", newShuffleMode);
        editor.commit();
        if(commandFramework != null)
       	{
        	commandFramework.Pellatia_Command_SetShuffleMode(newShuffleMode);
        }

    }

    public final void toggleRepeat()
    {
        int newRepeatMode;
        // Cycles 0, 1, 2 and back to 0. A stored value outside that range, such as 5, is only
        // incremented to 6.
        int curRepeatMode =  prefs.getInt("RepeatMode", 0);

        newRepeatMode = curRepeatMode;
        if(curRepeatMode == 2)
        {
            newRepeatMode = 0;
        }
        else
        {
            newRepeatMode++;
        }
        SharedPreferences.Editor editor =  prefs.edit();
        editor.putInt("RepeatMode", newRepeatMode);
        editor.commit();
        if(commandFramework != null)
      	{
        	commandFramework.Pellatia_Command_SetRepeatMode(newRepeatMode);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {

        CTrackInfo.trace();
        // The playlist id is taken from each bind intent and defaults to 0 when the extra is
        // missing.
        playlistId = intent.getIntExtra("PlayListId", 0);
        CTrackInfo.trace();

        return messenger.getBinder();
    }

    @Override
    public void onCreate()
    {
        CTrackInfo.trace();

        // A result of 0 shows the installation error toast, but creation continues anyway.
        int state = CTrackInfo.initFramework(this);
        if(state == 0)
        {
            Toast.makeText(AudioService.this, R.string.strInstallationError, Toast.LENGTH_SHORT).show();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        /*Lockscreen*/
        boolean lockScreen=prefs.getBoolean("prefKeyLockScreen", true);
        // The lock screen receiver is registered only when the preference, default true, is on and
        // no receiver is held yet.
        if(lockScreen && lockScreenReceiver==null)
        {
            lockScreenReceiver=new ScreenOnReceiver(this);
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(lockScreenReceiver, intentFilter);
        }
        /* Handle device shutdown */
        shutdownReceiver = new ShutdownReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, intentFilter);

        // Each service instance gets a new Messenger and handler; onBind hands out this one.
        messenger = new Messenger(new ClientMessageHandler(this));
        isServiceReady = true;
        // Engine state starts cleared, so the first valid start intent initializes the framework.
        engineStarted = false;

        lastVolume = 0;
        volume = 0;

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(actionServiceCommand);
        commandFilter.addAction(actionTogglePlayPause);
        commandFilter.addAction(actionNext);
        commandFilter.addAction(actionPrev);
        commandFilter.addAction(actionTogglePlayFrom);
        commandFilter.addAction(actionToggleRepeat);
        commandFilter.addAction(actionToggleShuffle);
        commandFilter.addAction(actionTimerCommand);
        commandFilter.addAction(actionTimerCancel);
        commandFilter.addAction(actionLockScreenRegister);
        commandFilter.addAction(actionLockScreenUnregister);
        commandFilter.addAction(actionUpdate);

        registerReceiver(commandReceiver, commandFilter);

        // With readAgain false, the defaults from the XML are applied only the first time and do
        // not overwrite values already stored.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        /* Set up notification manager to show/cancel notification for 'Playing' */
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateMonitor(this);
        // Call state changes go to the monitor until onDestroy switches listening to LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Leaves no foreground state from earlier; sendNotification promotes the service again
        // when it shows the first notification.
        stopForeground(true);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        remoteControlComponent = new ComponentName(getString(R.string.strPackageName), RemoteControlReceiver.class.getName());

        registerMediaButton();

        // Without mounted external storage the service stops at once, after the receivers above
        // are already registered.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            CTrackInfo.trace();
            stopAndExit();
        }

        CTrackInfo.trace();
    }

    @Override
    public void onDestroy()
    {
        CTrackInfo.trace();
        super.onDestroy();
        if(dataPath!=null)
        {

            // Writes the storage count on the first line, then one path per line; initFramework
            // reads back only that first line.
            File f = new File(dataPath,"picussdcardstatus");
            try (FileWriter writer = new FileWriter(f)) {
                StorageDiscovery.scanStorage();
                writer.write(""+StorageDiscovery.storagePaths.size());
                writer.append("\n");
                for(int index=0;index<StorageDiscovery.storagePaths.size();index++)
                {
                    CTrackInfo.trace();
                    writer.append((String) StorageDiscovery.storagePaths.get(index));
                    writer.append("\n");
                }

                writer.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            StorageDiscovery.clearStoragePaths();
        }

        // The notification is removed and the player stopped without saving a resume time before
        // the receivers go away.
        removeNotification();
        stopTrack(0);
        unregisterReceiver(shutdownReceiver);

        try {
            // Uses the same null check and exception unwrapping as registerMediaButton.
            if (unregisterMediaButtonMethod != null) {
                unregisterMediaButtonMethod.invoke(audioManager, remoteControlComponent);
            }
        } catch (InvocationTargetException ite) {
            /* Unpack original exception when possible */
            Throwable cause = ite.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                /* Unexpected checked exception; wrap and re-throw */
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ie) {
            CTrackInfo.trace();
        }

        unregisterReceiver(commandReceiver);
        if(lockScreenReceiver!=null)
        {
            unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver=null;
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // The engine is torn down only when both flags are set. The poll updates are terminated
        // before the framework is stopped and released.
        if(isServiceReady == true && engineStarted == true)
        {
            CTrackInfo.trace();
            serviceThread.interrupt();
            commandFramework.Pellatia_Command_TerminatePollUpdates();
            CTrackInfo.trace();

            CTrackInfo.trace();

            isServiceReady = false;
            engineStarted = false;
            setPlaybackState(false);
            CTrackInfo.trace();
            releaseFramework();
        }
        else
        {
            CTrackInfo.trace();
        }

        CTrackInfo.trace();
    }

    @Override
    public void onRebind(Intent intent)
    {
        CTrackInfo.trace();
        // The messenger from the MessengerObj extra is not added here; when exactly one client
        // remains after an unbind, that entry is removed.
        Messenger clientMsgr = (Messenger)intent.getParcelableExtra("MessengerObj");

        if(clientMsgr == null)
        {
            CTrackInfo.trace();
        }
        else
        {
            if(clients.size() == 1 && wasUnbound)
            {
                clients.remove(0);
            }

            CTrackInfo.trace();
        }
    }

    @Override
    public void onStart(Intent intent,int startId)
    {
        CTrackInfo.trace();
        // Kept for older platforms that call onStart; both entry points share handleStartIntent.
        handleStartIntent(intent);
        CTrackInfo.trace();
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId)
    {
        CTrackInfo.trace();
        handleStartIntent(intent);
        CTrackInfo.trace();
        // START_STICKY makes the system restart the service with a null intent, which
        // handleStartIntent answers with stopAndExit.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        CTrackInfo.trace();
        wasUnbound = true;
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;
    }

    /**
     * The framework fills indexNo[0] for the current track through query mode 9, and that index is
     * saved with the playlist and resume data. A framework must exist before this call.
     */
    public final void saveLastPlayedTrack()
    {
        CTrackInfo trackInfo = new CTrackInfo();
        trackInfo.reset();
        trackInfo.m_iTrackId = trackId;
        trackInfo.m_iElapsedTime = elapsedTime;
        int indexNo[] = new int[1];
        commandFramework.Pellatia_Command_GetTrackInfo(trackInfo.m_iTrackId, 9, indexNo);

        CTrackInfo.trace();
        CTrackInfo.trace();

        SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean("LastPlayedTrackInfoPresent", true);
        editor.putInt("lptResumeTime", elapsedTime);
        editor.putInt("lptTrackId", trackInfo.m_iTrackId);
        editor.putInt("PlayListId", playlistId);
        editor.putInt("IndexNo", indexNo[0]);
        editor.putString("PlayListName", playlistName);

        editor.commit();
    }

    public final String buildTrackKey()
    {
        CTrackInfo trackInfo = new CTrackInfo();
        trackInfo.reset();
        trackInfo.m_iTrackId = trackId;
        trackInfo.m_iElapsedTime = elapsedTime;

        commandFramework.Pellatia_Command_GetTrackInfo(this.trackId, trackInfo);

        return trackId + "@@" + playlistName + "@@" + trackInfo.m_sTitle;

    }

    /**
     * The Intent is used only as a container of extras for LastPlayedPrefs.saveLastPlayed; nothing
     * is broadcast.
     */
    public final void broadcastTrackInfo()
    {
        CTrackInfo trackInfo = new CTrackInfo();
        trackInfo.reset();
        trackInfo.m_iTrackId = trackId;
        trackInfo.m_iElapsedTime = elapsedTime;
        int indexNo[] = new int[1];
        // Unlike saveLastPlayedTrack, this creates a framework without Pellatia_Command_Init when
        // none exists, so the queries below have an object to call.
        if(commandFramework == null)
        {
            commandFramework = new CCommandFramework();
        }
        commandFramework.Pellatia_Command_GetTrackInfo(trackInfo.m_iTrackId, 9, indexNo);

        commandFramework.Pellatia_Command_GetTrackInfo(this.trackId, trackInfo);
        CTrackInfo.trace();
        CTrackInfo.trace();

        Intent intent = new Intent();
        intent.putExtra("PlayListId", playlistId);
        intent.putExtra("PlayListName", playlistName);
        intent.putExtra("IndexNo", indexNo[0]);
        intent.putExtra("lptTrackId", trackId);
        intent.putExtra("lptResumeTime", elapsedTime);

        intent.putExtra("lptTitle", trackInfo.m_sTitle);
        intent.putExtra("lptAlbum", trackInfo.m_sAlbum);
        intent.putExtra("lptArtist", trackInfo.m_sArtist);

        LastPlayedPrefs.saveLastPlayed(intent, prefs);

    }

    /**
     * Foreground state is dropped only if it was started. The cancel is skipped while the
     * notification manager has not yet been obtained.
     */
    public final void removeNotification()
    {
        if(foregroundStarted == true)
        {
            stopForeground(true);
            foregroundStarted = false;
        }

        if(notificationManager != null)
            notificationManager.cancel(1);
    }
}
