/*
 * Robolectric tests that drive AudioService through events arriving from outside a player screen:
 * sleep-timer broadcasts, telephony call-state changes, media-button broadcasts to
 * RemoteControlReceiver, the shutdown broadcast and the storage scan. setUp calls Host.newProcess
 * and Host.installMedia, then startService brings the service up and reads the all-tracks list.
 * play then saves a last-played entry and presses play/pause so the service plays from it.
 * Assertions read the playback flag, lptTrackId and lptResumeTime from the default shared
 * preferences, polling with Host.waitFor, while timed jobs such as the sleep timer are moved
 * forward on ShadowLooper's main-looper clock.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.pellatia.ap.lite.R;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.RemoteControlReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * What reaches the service from outside a player screen: the sleep timer, phone calls, media
 * buttons, the device's shutdown, and the scan of the storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, where the tests read the playback state and write the
     * settings the service reads.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Null until startService; tests that destroy it themselves set it back to null so tearDown
     * does not destroy it a second time.
     */
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Track ids of the all-tracks list (list 0, empty name), indexed by the position that play and
     * the assertions use.
     */
    private int[] tracks;
    private File media;

    @Before
    public void setUp() throws Exception
    {
        Host.newProcess();
        media = Host.installMedia();
        // commit writes synchronously, so the setting is stored before any test starts the
        // service.
        prefs.edit().putBoolean("prefKeyGaplessPlayback", true).commit();
    }

    @After
    public void tearDown() throws Exception
    {
        // A static flag that the upgrade test sets; clearing it here keeps it from carrying into
        // later tests in the same JVM.
        PlayerUI.legacyUpgrade = false;
        if (controller != null)
            Host.destroy(controller);
    }

    private void startService()
    {
        controller = Host.startService();
        service = controller.get();
        // Read only after the service has started, so the list reflects what the service's start
        // left in the library.
        tracks = Host.tracks(0, "");
    }

    /** Plays a track of all tracks from the last-played track, as the widget's play button does. */
    private void play(int index) throws InterruptedException
    {
        // List 0 with the all-tracks name, an index and its track id form the last-played entry
        // that the play/pause key resumes; play(2), for example, saves IndexNo 2 and tracks[2].
        LastPlayedPrefs.saveLastPlayed(new Intent().putExtra("PlayListId", 0)
                .putExtra("PlayListName", app.getString(R.string.strAllTracks)).putExtra("IndexNo", index)
                .putExtra("lptTrackId", tracks[index]), prefs);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Waiting for a nonzero resume time as well as the flag ensures the track has actually
        // advanced before the test goes on.
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs) && resumeTime() > 0, 3000));
    }

    /** A press of a headset or media key, as the system hands it to the registered media-button receiver. */
    private void mediaButton(int key)
    {
        // A key press is sent as a down event and then an up event, each as its own ordered
        // broadcast aimed at the receiver component.
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
        {
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(app, RemoteControlReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)), null);
            // Runs the receiver's work on the main looper before the next event is sent.
            ShadowLooper.idleMainLooper();
        }
    }

    private int resumeTime()
    {
        return prefs.getInt("lptResumeTime", 0);
    }

    private int lpt()
    {
        // -1 stands for no saved track.
        return prefs.getInt("lptTrackId", -1);
    }

    private void sleepTimer(String minutes)
    {
        prefs.edit().putString("prefKeySleepTimer", minutes).commit();
        // The minutes travel in the preference, not the intent; the flag restricts delivery to
        // receivers registered at runtime.
        app.sendBroadcast(new Intent(AudioService.actionTimerCommand).addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY));
        ShadowLooper.idleMainLooper();
    }

    private boolean broadcastSent(String action)
    {
        // Robolectric records every broadcast the application has sent, so this is true if any of
        // them carried the action.
        return Shadows.shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    // ---- Jobs

    @Test
    public void sleepTimerEndsPlaybackAndStopsTheService() throws Exception
    {
        startService();
        play(2);
        sleepTimer("1");
        // With a 1-minute timer, playback is still on after 59 s of looper time; the 2 s that
        // follow take it past 60 s, where the timer fires.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(AudioService.isPlaybackOn(prefs));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(AudioService.isPlaybackOn(prefs));
        assertTrue(broadcastSent(AudioService.actionTimerExpired));
        // With no client bound, the expired timer makes the service stop itself; the rules test
        // below checks the case with a client.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        Host.destroy(controller);
        controller = null;
        // Once the controller is destroyed, the engine must end within 2 s.
        assertTrue(Host.waitFor(() -> !AudioService.isEngineAlive(), 2000));
    }

    @Test
    public void phoneCallPausesAndIdleResumes() throws Exception
    {
        startService();
        play(2);
        ShadowTelephonyManager phone = Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The condition is never true, so this simply waits 300 ms for the pause to settle before
        // the position is read.
        Host.waitFor(() -> false, 300);
        int at = resumeTime();
        Host.waitFor(() -> false, 1500);
        // An unchanged resume time after 1.5 s means the position is frozen while the phone rings.
        assertEquals(at, resumeTime());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Back at idle, the position moves past the paused point and the track is still the one
        // from before the call.
        assertTrue(Host.waitFor(() -> resumeTime() > at, 2000));
        assertEquals(tracks[2], lpt());
    }

    @Test
    public void mediaButtonsSendTheCommands() throws Exception
    {
        startService();
        play(2);
        // From index 2, next reaches tracks[3] and previous returns to tracks[2]; the headset hook
        // then acts as play/pause and pauses.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(Host.waitFor(() -> lpt() == tracks[3], 3000));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(Host.waitFor(() -> lpt() == tracks[2], 3000));
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 2000));
    }

    @Test
    public void shutdownSavesTheLastPlayedTrackAndStops() throws Exception
    {
        startService();
        play(2);
        // Playing for at least 1 s makes the saved resume time distinguishable from zero.
        assertTrue(Host.waitFor(() -> service.elapsedTime >= 1000, 3000));
        // Android hands a receiver the context that registered it: here the service.
        Intent shutdown = new Intent(Intent.ACTION_SHUTDOWN);
        // Exactly one receiver must be registered for the shutdown action; calling it directly
        // lets the test pass the service as its context.
        List<BroadcastReceiver> receivers = Shadows.shadowOf(app).getReceiversForIntent(shutdown);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(service, shutdown);

        assertFalse(AudioService.isPlaybackOn(prefs));
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertTrue(LastPlayedPrefs.hasLastPlayed(prefs));
        assertEquals(tracks[2], lpt());
        // The saved position equals the service's own elapsedTime counter, and the saved index is
        // the one play used.
        assertEquals(service.elapsedTime, resumeTime());
        assertEquals(2, prefs.getInt("IndexNo", -1));
    }

    @Test
    public void scanFindsTheMediaOnTheStorageAndNotesTheCards() throws Exception
    {
        StorageDiscovery.scanStorage();
        // Under Robolectric the scan finds only the external storage directory.
        assertEquals(List.of(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()), StorageDiscovery.storagePaths);
        // Empties the static list again before the service starts.
        StorageDiscovery.clearStoragePaths();

        startService();
        assertEquals(6, tracks.length);
        // Field 3 of the track info for tracks[0] is its title.
        assertEquals("Blue Hour", AudioService.commandFramework.Pellatia_Command_GetTrackInfo(tracks[0], 3, ""));
        Host.destroy(controller);
        controller = null;
        // The service writes this status file into its files directory: the number of cards (1
        // here) on the first line, then the card's path.
        try (Scanner status = new Scanner(new File(app.getFilesDir(), "picussdcardstatus")))
        {
            assertEquals("1", status.nextLine());
            assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), status.nextLine());
        }
    }

    // ---- Rules

    @Test
    public void sleepTimerCanBeCancelledAndWithAClientOnlyTellsIt() throws Exception
    {
        startService();
        play(2);
        // A second command replaces the first timer, so the cancel stops the only one left.
        sleepTimer("1");
        // The second command replaces the first timer, as the comment above says, so a single
        // cancel leaves no timer running.
        sleepTimer("1");
        app.sendBroadcast(new Intent(AudioService.actionTimerCancel));
        // A further 61 s pass with neither an expiry broadcast nor a stop.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(AudioService.isPlaybackOn(prefs));
        assertFalse(broadcastSent(AudioService.actionTimerExpired));

        List<Message> got = new ArrayList<Message>();
        // With a bound client, the expired timer still stops playback, but the service reports it
        // as msg 36 in the client's Bundle and does not stop itself.
        Host.bind(service, Host.client(got));
        sleepTimer("1");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(AudioService.isPlaybackOn(prefs));
        assertTrue(got.stream().anyMatch(m -> m.getData().getInt("msg", -1) == 36));
        assertFalse(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void callWhilePausedDoesNotStartPlayback() throws Exception
    {
        startService();
        play(2);
        // A second play/pause press pauses the playback that play started.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 2000));
        Host.waitFor(() -> false, 300);
        int at = resumeTime();
        ShadowTelephonyManager phone = Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Going off-hook and back to idle while paused must not resume: the position stays where
        // the user paused it.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.waitFor(() -> false, 1500);
        assertEquals(at, resumeTime());
    }

    @Test
    public void laterStartsRescanOnlyAfterAnUpgradeAndTellOfANewCard() throws Exception
    {
        startService();
        Host.destroy(controller);
        // Adds a seventh track file; the next start must not pick it up, because no upgrade is
        // flagged.
        Files.copy(new File(media, "jazz/01-blue.ogg").toPath(), new File(media, "jazz/03-again.ogg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The last start saw no card at all.
        Files.write(new File(app.getFilesDir(), "picussdcardstatus").toPath(), "0\n".getBytes());

        Host.newProcess();
        startService();
        assertEquals(6, tracks.length);
        // That start shows the strAddOnSdcard toast and still lists 6 tracks.
        assertEquals(app.getString(R.string.strAddOnSdcard), ShadowToast.getTextOfLatestToast());
        Host.destroy(controller);

        Host.newProcess();
        // A saved last-played entry together with legacyUpgrade makes the start rescan (7 tracks
        // now), clear the flag and drop the last-played entry.
        LastPlayedPrefs.saveLastPlayed(new Intent().putExtra("lptTrackId", 1), prefs);
        PlayerUI.legacyUpgrade = true;
        startService();
        assertEquals(7, tracks.length);
        assertFalse(PlayerUI.legacyUpgrade);
        assertFalse(LastPlayedPrefs.hasLastPlayed(prefs));
    }
}
