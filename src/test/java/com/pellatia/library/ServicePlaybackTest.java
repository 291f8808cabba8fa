/*
 * Robolectric tests of AudioService's playback through the native codec: its start, a bound
 * client, the progress reports, and the broadcast commands for play/pause, next, previous, repeat,
 * shuffle and play-from. send delivers each command as a broadcast to runtime-registered
 * receivers, carrying the list id, list name, index and track id, just as play does for the
 * all-tracks list. Progress is observed through lptTrackId, lptResumeTime and the playback flag in
 * shared preferences, through notification 1, and through the Messages that a client made by
 * Host.client collects. The known lengths of the installed tracks (2 s, 5 s) set how long each
 * wait may take. The rules tests cover the start gate held in playRequested, the end of a list,
 * folder and album advance, repeat, a missing file and an empty library.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The background side with the native codec: the service's start, a bound client, the reports
 * of the playback and the broadcast commands, with the rules of the lists they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePlaybackTest
{
    /**
     * Names of the native engine threads, each of which must be alive once the first command has
     * played.
     */
    static final String[] ENGINE_THREADS = { "AV Engine native", "AEngine native", "Audio SrcFading native",
            "PPM native", "UIE native", "CF native" };

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<AudioService> controller;
    private AudioService service;
    /** All tracks in title order: Blue Hour, Highway Song, Late Train, Night Drive, Paper Boats, plain. */
    private int[] tracks;
    /**
     * The installed media folder, whose files the tests delete in order to simulate missing tracks
     * or an empty library.
     */
    private File media;

    @Before
    public void setUp() throws Exception
    {
        Host.newProcess();
        media = Host.installMedia();
        // Each track plays to its end (no crossfade), so the reports come at the real times.
        prefs.edit().putBoolean("prefKeyGaplessPlayback", true).commit();
    }

    @After
    public void tearDown() throws Exception
    {
        // Tests that destroy the service themselves set controller to null, so it is not destroyed
        // twice.
        if (controller != null)
            Host.destroy(controller);
    }

    private void startService()
    {
        controller = Host.startService();
        service = controller.get();
        tracks = Host.tracks(0, "");
    }

    /** A command as the widgets, the lock screen and the media button send it, on the given list and index. */
    private void send(String action, int playlistId, String name, int index, int trackId)
    {
        app.sendBroadcast(new Intent(action).putExtra("PlayListId", playlistId).putExtra("PlayListName", name)
                .putExtra("IndexNo", index).putExtra("lptTrackId", trackId)
                .addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY));
    }

    private void play(int index) throws InterruptedException
    {
        send(AudioService.actionTogglePlayPause, 0, app.getString(R.string.strAllTracks), index, tracks[index]);
        // Up to 10 s, because the first command also starts the engine threads.
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs) && resumeTime() > 0, 10000));
    }

    private int resumeTime()
    {
        return prefs.getInt("lptResumeTime", 0);
    }

    private Notification notification()
    {
        // Notification id 1, or null when none is posted; a paused or ended playback leaves it
        // null.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    static boolean threadAlive(String name)
    {
        // Matches live threads by exact name across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name) && t.isAlive());
    }

    // ---- Jobs

    @Test
    public void launcherStartsServiceWithScannedLibrary() throws Exception
    {
        Host.startLauncher();

        // Starting the launcher alone starts the engine and the background thread and finds all 6
        // tracks.
        assertTrue(AudioService.isEngineStarted());
        assertTrue(threadAlive("ServiceBackgroundThread"));
        assertEquals(6, AudioService.commandFramework.Pellatia_Command_CheckNoRecords());
    }

    @Test
    public void firstCommandStartsEngineThreadsAndStopEndsThem() throws Exception
    {
        startService();
        play(0);
        for (String name : ENGINE_THREADS)
            assertTrue(name, threadAlive(name));

        // Destroys the controller directly; the engine and the background thread must both be gone
        // within 3 s.
        controller.destroy();
        controller = null;
        assertTrue(Host.waitFor(() -> !AudioService.isEngineAlive() && !threadAlive("ServiceBackgroundThread"), 3000));
    }

    @Test
    public void boundClientIsRegisteredAndGetsTrackAndTime() throws Exception
    {
        startService();
        List<Message> got = new ArrayList<Message>();
        Host.bind(service, Host.client(got));
        // The first client to bind receives a Message with what 4, and a second client receives
        // what 5.
        assertEquals(4, got.get(0).what);
        List<Message> second = new ArrayList<Message>();
        Host.bind(service, Host.client(second));
        assertEquals(5, second.get(0).what);

        play(0);
        send(AudioService.actionNext, 0, app.getString(R.string.strAllTracks), 0, tracks[0]);
        // Inside the Bundle, msg 3 reports a track change with the new lptTrackId, and msg 1
        // reports the elapsed time under elapseTime.
        assertTrue(Host.waitFor(() -> got.stream().anyMatch(m -> m.getData().getInt("msg", -1) == 3
                && m.getData().getInt("lptTrackId") == tracks[1]), 3000));
        assertTrue(got.stream().anyMatch(m -> m.getData().getInt("msg", -1) == 1 && m.getData().getInt("elapseTime") > 0));
    }

    @Test
    public void playbackReportsTimeAndTrackChange() throws Exception
    {
        startService();
        play(0);
        assertEquals(tracks[0], prefs.getInt("lptTrackId", -1));
        assertEquals("Blue Hour", Shadows.shadowOf(notification()).getContentText());

        // Blue Hour lasts 2 s; then Highway Song follows.
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[1], 10000));
        assertEquals("Highway Song", Shadows.shadowOf(notification()).getContentText());
        // The service records that a last-played entry exists as soon as the next track starts.
        assertTrue(prefs.getBoolean("LastPlayedTrackInfoPresent", false));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void toggleCommandPausesAndResumes() throws Exception
    {
        startService();
        play(3);
        send(AudioService.actionTogglePlayPause, 0, app.getString(R.string.strAllTracks), 3, tracks[3]);
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 2000));
        // Pausing removes the notification.
        assertNull(notification());
        // Waits 300 ms, then checks that the position does not move over a further 1.5 s.
        Host.waitFor(() -> false, 300);
        int pausedAt = resumeTime();
        Host.waitFor(() -> false, 1500);
        assertEquals(pausedAt, resumeTime());

        send(AudioService.actionTogglePlayPause, 0, app.getString(R.string.strAllTracks), 3, tracks[3]);
        // Toggling again resumes from the paused point, so the time grows past it.
        assertTrue(Host.waitFor(() -> resumeTime() > pausedAt, 3000));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void nextAndPreviousCommandsMoveInTheList() throws Exception
    {
        startService();
        play(2);
        send(AudioService.actionNext, 0, app.getString(R.string.strAllTracks), 2, tracks[2]);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[3], 3000));

        send(AudioService.actionPrev, 0, app.getString(R.string.strAllTracks), 3, tracks[3]);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[2], 3000));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void repeatAndShuffleCommandsCycleTheModes() throws Exception
    {
        startService();
        List<Integer> repeat = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++)
        {
            send(AudioService.actionToggleRepeat, 0, "", 0, 0);
            // There is no value to wait on here, so each toggle is simply given 100 ms.
            Host.waitFor(() -> false, 100);
            repeat.add(prefs.getInt("RepeatMode", -1));
        }
        // Starting from mode 0, three toggles go 1, 2 and back to 0.
        assertEquals(List.of(1, 2, 0), repeat);

        send(AudioService.actionToggleShuffle, 0, "", 0, 0);
        // The getInt default is the opposite of the awaited value (0 while waiting for 1, then 1
        // while waiting for 0), so the wait cannot pass before the value is written.
        assertTrue(Host.waitFor(() -> prefs.getInt("ShuffleOn", 0) == 1, 1000));
        send(AudioService.actionToggleShuffle, 0, "", 0, 0);
        assertTrue(Host.waitFor(() -> prefs.getInt("ShuffleOn", 1) == 0, 1000));
    }

    @Test
    public void playFromCommandMovesThePosition() throws Exception
    {
        startService();
        play(2);
        // Late Train lasts 5 s; the lock screen's seek bar sends the position under the key "".
        app.sendBroadcast(new Intent(AudioService.actionTogglePlayFrom).putExtra("PlayListId", 0)
                .putExtra("PlayListName", app.getString(R.string.strAllTracks)).putExtra("IndexNo", 2).putExtra("", 3500));
        // 3500 ms lies inside the 5 s track, so the position jumps there and the track stays
        // tracks[2].
        assertTrue(Host.waitFor(() -> resumeTime() >= 3500, 3000));
        assertEquals(tracks[2], prefs.getInt("lptTrackId", -1));
    }

    // ---- Rules

    @Test
    public void startWithoutValidStartStopsAndSecondStartOnlyReopensTheGate() throws Exception
    {
        // A start intent without the command extras makes the service stop itself before the
        // engine starts.
        ServiceController<AudioService> bare = Robolectric.buildService(AudioService.class,
                new Intent(app, AudioService.class)).create().startCommand(0, 1);
        assertTrue(Shadows.shadowOf(bare.get()).isStoppedBySelf());
        assertFalse(AudioService.isEngineStarted());
        bare.destroy();

        startService();
        AudioService.playRequested = false;
        CCommandFramework engine = AudioService.commandFramework;
        // A second start on a running service only sets playRequested again and keeps the same
        // engine instance; the check compares references.
        controller.startCommand(0, 2);
        assertTrue(AudioService.playRequested);
        assertTrue(engine == AudioService.commandFramework);
    }

    @Test
    public void endOfListStopsPlaybackOnTheFirstTrack() throws Exception
    {
        startService();
        // Index 5 is the last track, plain, which lasts 2 s.
        play(5);
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 10000));
        // At the end of the list playback stops, and the last-played entry moves to the first
        // track with its title and a resume time of 0.
        assertEquals(tracks[0], prefs.getInt("lptTrackId", -1));
        assertEquals("Blue Hour", prefs.getString("lptTitle", ""));
        assertEquals(0, resumeTime());
        assertNull(notification());
    }

    @Test
    public void endOfFolderGoesOnWithTheNextFolder() throws Exception
    {
        startService();
        // Turns on advancing to the next folder or group when a list ends.
        prefs.edit().putBoolean("prefKeyAdvancePLFlag", true).commit();
        // The folder screen's play button makes the folder list 19 of the second folder (misc).
        CCommandFramework engine = AudioService.commandFramework;
        int[] folderIds = new int[tracks.length], counts = new int[tracks.length];
        // The arrays are sized to the track count, and the folder names come back joined by ';',
        // in the same order as the ids and counts.
        String[] names = engine.Pellatia_Command_GetFolderData(tracks.length, folderIds, new int[tracks.length], counts,
                new int[1]).split(";");
        // misc holds counts[1] tracks; index 1 in the send below is its last one.
        int[] misc = new int[counts[1]];
        engine.Pellatia_Command_GetFolderTrackList(folderIds[1], misc.length, misc);
        engine.Pellatia_Command_CreateCustomPlayList(19, names[1], misc, misc.length, 0);
        FolderViewUI.setCurrentFolderIndex(1);

        // Its last track, plain, lasts 2 s; then the rock folder plays.
        send(AudioService.actionTogglePlayPause, 19, names[1], 1, misc[1]);
        // When misc ends, the service switches its list name to the third folder, rebuilds list 19
        // from that folder's tracks, and plays the first of them.
        assertTrue(Host.waitFor(() -> names[2].equals(service.playlistName), 10000));
        int[] rock = Host.tracks(19, names[2]);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == rock[0] && resumeTime() > 0, 3000));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void endOfGroupGoesOnWithTheNextGroup() throws Exception
    {
        startService();
        prefs.edit().putBoolean("prefKeyAdvancePLFlag", true).commit();
        // The album screen leaves its queue on the second album (misc: plain, 2 s) and makes its
        // list 16.
        CCommandFramework engine = AudioService.commandFramework;
        int[] albums = new int[4], keys = new int[4], misc = new int[1];
        // The first call fills up to four album entries and their keys; the second fetches the one
        // track of album keys[1].
        engine.Pellatia_Command_GetMultiLevelTrackList(2, "Albums", 0, 0, 4, 0, albums, keys);
        engine.Pellatia_Command_GetMultiLevelTrackList(2, "Albums", keys[1], 1, 1, 0, misc, new int[1]);
        engine.Pellatia_Command_CreateCustomPlayList(16, "Albums - misc", misc, 1, 0);
        AudioArtistUI.clearQueue();
        AudioArtistUI.loadPlayList(2, "Albums");
        AudioArtistUI.setPosition(1, 0);

        send(AudioService.actionTogglePlayPause, 16, "Albums - misc", 0, misc[0]);
        // After misc, the next album, Quiet Rooms, becomes the list, and its first track is
        // tracks[0], Blue Hour.
        assertTrue(Host.waitFor(() -> "Albums - Quiet Rooms".equals(service.playlistName), 10000));
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[0] && resumeTime() > 0, 3000));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void repeatOneReplaysTheTrackAndRepeatAllWraps() throws Exception
    {
        startService();
        // The first toggle sets mode 1, so the last track wraps to tracks[0] instead of stopping.
        send(AudioService.actionToggleRepeat, 0, "", 0, 0);
        play(5);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[0] && resumeTime() > 0, 10000));
        assertTrue(AudioService.isPlaybackOn(prefs));

        // The second toggle sets mode 2, which replays the current track.
        send(AudioService.actionToggleRepeat, 0, "", 0, 0);
        // Blue Hour lasts 2 s and starts over: its time goes back while the track stays.
        int[] last = { resumeTime() };
        boolean[] back = { false };
        assertTrue(Host.waitFor(() -> {
            int t = resumeTime();
            back[0] |= t < last[0];
            last[0] = t;
            return back[0] && t > 0;
        }, 10000));
        assertEquals(tracks[0], prefs.getInt("lptTrackId", -1));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void gateLetsOneRequestThroughUntilTheTrackChanged() throws Exception
    {
        startService();
        play(0);
        // Two presses at once: the second comes before the engine's report and is dropped.
        send(AudioService.actionNext, 0, app.getString(R.string.strAllTracks), 0, tracks[0]);
        send(AudioService.actionNext, 0, app.getString(R.string.strAllTracks), 0, tracks[0]);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[1], 3000));
        Host.waitFor(() -> false, 500);
        assertEquals(tracks[1], prefs.getInt("lptTrackId", -1));
        // Once the track change has been reported, the gate reopens, so the next command from
        // index 1 goes through.
        assertTrue(AudioService.playRequested);

        send(AudioService.actionNext, 0, app.getString(R.string.strAllTracks), 1, tracks[1]);
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[2], 3000));
    }

    @Test
    public void missingFileIsSkippedForTheNextTrack() throws Exception
    {
        startService();
        // Field 10 of the track info is the file path; deleting it leaves Highway Song unplayable.
        assertTrue(new File(AudioService.commandFramework.Pellatia_Command_GetTrackInfo(tracks[1], 10, "")).delete());
        play(0);
        // Highway Song is gone: after Blue Hour, Late Train plays.
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[2], 10000));
        int at = resumeTime();
        // The time still advances on Late Train, so the skip ends in real playback.
        assertTrue(Host.waitFor(() -> resumeTime() > at, 3000));
        assertTrue(AudioService.isPlaybackOn(prefs));
    }

    @Test
    public void missingFileIsReportedToABoundClient() throws Exception
    {
        startService();
        assertTrue(new File(AudioService.commandFramework.Pellatia_Command_GetTrackInfo(tracks[1], 10, "")).delete());
        List<Message> got = new ArrayList<Message>();
        Host.bind(service, Host.client(got));
        send(AudioService.actionTogglePlayPause, 0, app.getString(R.string.strAllTracks), 1, tracks[1]);
        assertTrue(Host.waitFor(() -> got.stream().anyMatch(m -> m.getData().getInt("msg", -1) == 0
                && m.getData().getInt("ErrorCode") == -14), 3000));
        // The client decides; the service does not skip by itself.
        Host.waitFor(() -> false, 500);
        assertEquals(tracks[1], prefs.getInt("lptTrackId", -1));
    }

    @Test
    public void emptyLibraryPlaysNothing() throws Exception
    {
        // Deletes every file in each folder of the media folder, leaving no tracks to scan.
        for (File folder : media.listFiles())
            for (File track : folder.listFiles())
                assertTrue(track.delete());
        startService();
        assertEquals(0, tracks.length);

        // Track id 0 with index 0 on an empty list: nothing plays and no notification is posted,
        // yet playRequested ends true.
        send(AudioService.actionTogglePlayPause, 0, app.getString(R.string.strAllTracks), 0, 0);
        Host.waitFor(() -> false, 500);
        assertFalse(AudioService.isPlaybackOn(prefs));
        assertNull(notification());
        assertTrue(AudioService.playRequested);
    }
}
