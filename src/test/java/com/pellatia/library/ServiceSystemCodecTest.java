/*
 * Exercises AudioService in system-codec mode under Robolectric. setUp turns the codec preference
 * off and starts the service. It registers each installed track's length with ShadowMediaPlayer,
 * makes the all-tracks list active, and then binds a client Messenger. Each test sends commands
 * through command(), which sets replyTo so the service answers into the got list, and polls
 * received() for reply codes until they arrive or time out. playTrack() wraps the load-then-start
 * exchange most tests share, several tests unregister the client to see what the service does
 * alone, and tearDown destroys the service unless a test already has.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The system codec (prefKeyCodecOption off): the service plays on android's MediaPlayer, driven
 * by its client's commands over the Messenger as the system-mode player screen sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSystemCodecTest
{
    /**
     * The service reads these default preferences, so tests can write settings before a command
     * and read lptTrackId and lptResumeTime back afterwards.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Track ids in all-tracks order. Tests index it by position, for example tracks[0] for the
     * first track and tracks[5] for the last.
     */
    private int[] tracks;
    /**
     * Every reply the client Messenger receives, in arrival order. A test clears it to look only
     * at replies that come later.
     */
    private final List<Message> got = new ArrayList<Message>();
    private Messenger client;
    private Messenger server;

    @Before
    public void setUp() throws Exception
    {
        Host.newProcess();
        Host.installMedia();
        // Committed before startService, so the service starts with the system codec already
        // chosen.
        prefs.edit().putBoolean("prefKeyCodecOption", false).commit();
        controller = Host.startService();
        service = controller.get();
        tracks = Host.tracks(0, "");
        CCommandFramework engine = AudioService.commandFramework;
        // MediaPlayer knows each file with its length, and prepares it in 50 ms.
        for (int id : tracks)
        {
            // A one-element array used as an out parameter: the engine writes the track's length
            // into duration[0].
            int[] duration = new int[1];
            engine.Pellatia_Command_GetTrackInfo(id, 6, duration);
            ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(duration[0], 50));
        }
        // What the system-mode player does on its start: the engine only keeps the lists, and the
        // list of its intent becomes the active one.
        engine.Pellatia_Command_SetDecodingMode(101);
        engine.Pellatia_Command_SetActivePlayList(0, app.getString(R.string.strAllTracks), 0);
        // The client is created before bind so that bind can hand it to the service as the reply
        // target.
        client = Host.client(got);
        server = Host.bind(service, client);
    }

    @After
    public void tearDown() throws Exception
    {
        if (controller != null)
            Host.destroy(controller);
    }

    private void command(int what, int arg1) throws RemoteException
    {
        // arg1 carries the command's argument, such as a track id for load or a position in ms for
        // seek. replyTo makes the service answer this client, whose handler appends to got.
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.replyTo = client;
        server.send(msg);
    }

    private static DataSource source(int id)
    {
        // Turns the engine's info string for the track into the DataSource form. Tests compare it
        // with the shadow player's data source and key MediaInfo registrations to it.
        return DataSource.toDataSource(AudioService.commandFramework.Pellatia_Command_GetTrackInfo(id, 10, ""));
    }

    private Message received(int code)
    {
        // Replies all arrive as what 0 and are told apart by the int under "msg", and the first
        // match wins. The default of -1 keeps a bundle without that key from passing as code 0,
        // the error reply.
        for (Message m : got)
            if (m.what == 0 && m.getData().getInt("msg", -1) == code)
                return m;
        return null;
    }

    /** Loads the track as the player's play button does (10) and starts it when told it is ready (31 → 14). */
    private void playTrack(int id) throws Exception
    {
        // Both waits allow 2 s and fail the test if the reply or the playing state never comes.
        command(10, id);
        assertTrue(Host.waitFor(() -> received(31) != null, 2000));
        command(14, 0);
        assertTrue(Host.waitFor(() -> service.player != null && service.player.isPlaying(), 2000));
    }

    // ---- Jobs

    @Test
    public void loadedTrackStartsOnlyOnTheClientsCommand() throws Exception
    {
        // Loading alone must leave the player PREPARED and silent; only command 14 starts it, and
        // on the loaded track's file.
        command(10, tracks[3]);
        assertTrue(Host.waitFor(() -> received(31) != null, 2000));
        assertEquals(tracks[3], received(31).getData().getInt("lptTrackId"));
        MediaPlayer player = service.player;
        assertEquals(ShadowMediaPlayer.State.PREPARED, Shadows.shadowOf(player).getState());
        // The result is ignored: a condition that never holds only lets 300 ms pass, giving a
        // player that started on its own time to show it.
        Host.waitFor(() -> false, 300);
        assertFalse(player.isPlaying());

        command(14, 0);
        assertTrue(Host.waitFor(player::isPlaying, 2000));
        assertEquals(source(tracks[3]), Shadows.shadowOf(player).getDataSource());
    }

    @Test
    public void elapsedTimeIsSentEverySecond() throws Exception
    {
        playTrack(tracks[2]);
        // Allows up to 3 s for a time report above zero. The resume time saved in preferences must
        // then be positive as well.
        assertTrue(Host.waitFor(() -> received(33) != null && received(33).getData().getInt("elapseTime") > 0, 3000));
        assertTrue(prefs.getInt("lptResumeTime", 0) > 0);
    }

    @Test
    public void pauseStopsPlayerAndTimeAndResumeGoesOn() throws Exception
    {
        playTrack(tracks[2]);
        command(11, 0);
        assertTrue(Host.waitFor(() -> !service.player.isPlaying(), 1000));
        // The 300 ms pause lets a report already in flight land before got is emptied. The next
        // 1.5 s then show only what the paused service sends, which must include no report 33.
        Host.waitFor(() -> false, 300);
        got.clear();
        Host.waitFor(() -> false, 1500);
        assertNull(received(33));

        command(14, 0);
        // Resuming must restart both the player and the time reports.
        assertTrue(Host.waitFor(() -> service.player.isPlaying() && received(33) != null, 3000));
    }

    @Test
    public void seekMovesPlayerAndReportsThePosition() throws Exception
    {
        playTrack(tracks[2]);
        // Seeks to 3000 ms. Both reply 30's "Time" and the player position are checked with >=
        // because playback goes on after the seek.
        command(13, 3000);
        assertTrue(Host.waitFor(() -> received(30) != null, 2000));
        assertTrue(received(30).getData().getInt("Time") >= 3000);
        assertTrue(service.player.getCurrentPosition() >= 3000);
    }

    @Test
    public void completionAsksTheClientForTheNextTrack() throws Exception
    {
        playTrack(tracks[0]);
        // Blue Hour lasts 2 s.
        assertTrue(Host.waitFor(() -> received(3) != null, 10000));
        // The track's end also brings reply 32, and reply 3 names tracks[1] with StopTrack false.
        // That same id is already saved as lptTrackId.
        assertTrue(received(32) != null);
        assertEquals(tracks[1], received(3).getData().getInt("lptTrackId"));
        assertFalse(received(3).getData().getBoolean("StopTrack"));
        assertEquals(tracks[1], prefs.getInt("lptTrackId", -1));
    }

    // ---- Rules

    @Test
    public void withoutClientTheServicePlaysTheNextTrackItself() throws Exception
    {
        playTrack(tracks[0]);
        // The player screen closes: it unregisters and the service plays on.
        Message leave = Message.obtain(null, 2);
        leave.replyTo = client;
        server.send(leave);
        // Passes only once a player plays the second track's file. The 10 s bound covers the 2 s
        // track plus preparation.
        assertTrue(Host.waitFor(() -> service.player != null && service.player.isPlaying()
                && source(tracks[1]).equals(Shadows.shadowOf(service.player).getDataSource()), 10000));
        assertEquals(tracks[1], prefs.getInt("lptTrackId", -1));
        assertNull(received(3));
    }

    @Test
    public void repeatOneStartsTheTrackOverOnTheSamePlayer() throws Exception
    {
        // Set before play. When the track ends, the same MediaPlayer object must be playing again
        // from under 1 s, with reply 34 and no request for another track.
        prefs.edit().putInt("RepeatMode", 2).commit();
        playTrack(tracks[0]);
        MediaPlayer player = service.player;
        assertTrue(Host.waitFor(() -> received(34) != null, 10000));
        assertTrue(player == service.player && player.isPlaying());
        assertTrue(player.getCurrentPosition() < 1000);
        assertNull(received(3));
    }

    @Test
    public void endOfListTellsTheClientToStop() throws Exception
    {
        // Makes index 5, the last track, active so that its completion runs off the end of the
        // list.
        engineAtLast();
        playTrack(tracks[5]);
        assertTrue(Host.waitFor(() -> received(3) != null, 10000));
        // Reply 3 then carries StopTrack true and wraps round to tracks[0].
        assertTrue(received(3).getData().getBoolean("StopTrack"));
        assertEquals(tracks[0], received(3).getData().getInt("lptTrackId"));
    }

    @Test
    public void endOfListWithoutClientStopsPlayback() throws Exception
    {
        engineAtLast();
        playTrack(tracks[5]);
        Message leave = Message.obtain(null, 2);
        leave.replyTo = client;
        server.send(leave);
        // Without a client the service saves tracks[0] itself. After a further 300 ms the player
        // field must be null and no reply 3 may have come.
        assertTrue(Host.waitFor(() -> prefs.getInt("lptTrackId", -1) == tracks[0], 10000));
        Host.waitFor(() -> false, 300);
        assertNull(service.player);
        assertNull(received(3));
    }

    /** The player screen opened on the last track of all tracks. */
    private void engineAtLast()
    {
        // The same list that setUp activates, but starting at index 5.
        AudioService.commandFramework.Pellatia_Command_SetActivePlayList(0, app.getString(R.string.strAllTracks), 5);
    }

    @Test
    public void sleepTimerEndsTheSystemPlayerWithTheService() throws Exception
    {
        // Re-registers this track as 120000 ms long so it is still playing when the timer runs
        // out.
        ShadowMediaPlayer.addMediaInfo(source(tracks[2]), new ShadowMediaPlayer.MediaInfo(120000, 50));
        playTrack(tracks[2]);
        MediaPlayer player = service.player;
        Message leave = Message.obtain(null, 2);
        leave.replyTo = client;
        server.send(leave);
        prefs.edit().putString("prefKeySleepTimer", "1").commit();
        // The timer value is committed before the broadcast. The main looper is run once to
        // deliver it and then advanced 61 s so the timer's delayed work fires.
        app.sendBroadcast(new android.content.Intent(AudioService.actionTimerCommand));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // The service must have stopped itself. Destroying it afterwards must leave the kept
        // player stopped and the static timer flag false.
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());

        Host.destroy(controller);
        // Nulled so tearDown does not destroy the service a second time.
        controller = null;
        assertFalse(player.isPlaying());
        assertFalse(AudioService.updateTimerRunning);
    }

    @Test
    public void playerErrorIsReportedAndStopsTheTimeSender() throws Exception
    {
        // Late Train fails 500 ms in, as an unreadable file does.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 50);
        info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        ShadowMediaPlayer.addMediaInfo(source(tracks[2]), info);
        playTrack(tracks[2]);
        // The error must reach the client as reply 0 with ErrorCode MEDIA_ERROR_UNKNOWN, and it
        // must clear updateTimerRunning.
        assertTrue(Host.waitFor(() -> received(0) != null, 3000));
        assertEquals(MediaPlayer.MEDIA_ERROR_UNKNOWN, received(0).getData().getInt("ErrorCode"));
        assertFalse(AudioService.updateTimerRunning);
    }
}
