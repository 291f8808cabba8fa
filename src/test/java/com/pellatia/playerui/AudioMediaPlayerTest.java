/*
 * Drives AudioMediaPlayer in Robolectric against the real AudioService. Setup starts the engine
 * through PlayerStart with the codec option off and reads the ids of all tracks. Each test calls
 * open, which starts the activity on a list intent, starts the service again so Host can hand back
 * the running instance, and waits until the service's MediaPlayer plays the expected track.
 * Assertions then read two sides: the screen's text and play icon, and the service's private
 * MediaPlayer, reached by reflection and matched by its shadow's data source. Host.waitFor polls a
 * condition up to a timeout; with a condition that is always false it is used as a pause of that
 * length.
 */
package com.pellatia.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

/**
 * The system-mode player (AudioMediaPlayer), opened behind its licence gate on a track of all
 * tracks: its controls through the screen, and the service's MediaPlayer that they drive.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMediaPlayerTest
{
    private Application app;
    private SharedPreferences prefs;
    /**
     * Track ids in the order Host.tracks returns them. Tests address tracks by index into this
     * array, so index 2 is Late Train, as opensOnTheListAndPlays asserts.
     */
    private int[] tracks;
    /**
     * Set by open from the started services, and null until a test calls open.
     */
    private AudioService service;
    /**
     * The activity under test. It is replaced whenever open runs or a test rebuilds it from a
     * notification's intent.
     */
    private AudioMediaPlayer player;

    @Before
    public void systemMode() throws Exception
    {
        app = PlayerStart.engineStartedByTheLauncher();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Written with commit, so the value is stored before any test opens the player.
        prefs.edit().putBoolean("prefKeyCodecOption", false).commit();
        tracks = Host.tracks(0, "");
    }

    /** Opens the player on the track at index of all tracks and waits until the service's MediaPlayer plays it. */
    private void open(int index) throws Exception
    {
        open(index, index);
    }

    /** Opens the player on the track at index and waits until the service's MediaPlayer plays the track at playing. */
    private void open(int index, int playing) throws Exception
    {
        // The list intent names list 0 by the All Tracks string, so index picks a position in the
        // same order as tracks.
        player = PlayerStart.audioMediaPlayer(PlayerStart.listIntent(0, app.getString(R.string.strAllTracks), index));
        // A later start, as the launcher's, hands back the running service.
        app.startService(new Intent(app, AudioService.class).putExtra("ValidStart", true));
        // media() reads fields of this instance, so every later MediaPlayer check depends on it
        // being the service that the two starts above produced.
        service = (AudioService) Host.runStartedServices();
        // Allows ten seconds for the expected track to play. With open(2, 3) the wait spans the
        // refused track 2 and the start of track 3.
        assertTrue(Host.waitFor(() -> plays(playing), 10000));
    }

    private MediaPlayer media()
    {
        // The service keeps its MediaPlayer in a private field named player, so the test reads it
        // by reflection. It is null once playback has stopped at the list's end, as
        // completionPlaysTheNextTrackAndTheListsEndStops shows.
        return ReflectionHelpers.getField(service, "player");
    }

    /** Whether the service's MediaPlayer plays the track at index. */
    private boolean plays(int index)
    {
        MediaPlayer media = media();
        // Three checks in order: a MediaPlayer exists, it is playing, and its shadow's data source
        // equals the one built for this track. A neighbouring track that plays does not count.
        return media != null && media.isPlaying() && source(index).equals(shadowOf(media).getDataSource());
    }

    private DataSource source(int index)
    {
        // Builds the expected DataSource from the string the engine's GetTrackInfo returns for the
        // track's id. DataSource equality then matches it against what the service set on the
        // MediaPlayer.
        return DataSource.toDataSource(AudioService.initFramework(app).Pellatia_Command_GetTrackInfo(tracks[index], 10, ""));
    }

    private String text(int id)
    {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int icon()
    {
        // The play and pause images are told apart by the resource id each drawable was created
        // from.
        return shadowOf(player.playButton.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) throws InterruptedException
    {
        player.findViewById(id).performClick();
        // The 100 ms pause gives work started by the click time to land before the next assertion
        // reads the MediaPlayer or the screen.
        Host.waitFor(() -> false, 100);
    }

    @Test
    public void opensOnTheListAndPlays() throws Exception
    {
        open(2);
        assertEquals("Late Train", text(R.id.str_title));
        assertEquals("Anna Sample", text(R.id.str_artist));
        // The total time is shown as mm:ss, and Late Train lasts 5 s, hence 00:05.
        assertEquals("00:05", text(R.id.time_total));
        assertEquals(R.drawable.pause_button, icon());
        // While the track plays, both the seek bar's progress and the elapsed text must move on
        // from their start.
        assertTrue(Host.waitFor(() -> player.seekBar.getProgress() >= 1000 && !text(R.id.time_elapsed).equals("00:00"), 3000));
    }

    @Test
    public void aSecondBindMessageLeavesTheTrackPlaying() throws Exception
    {
        open(2);
        // Sends the player's reply messenger a message with what 4 while it is already playing.
        // After half a second the same track must still play under the same title.
        player.replyMessenger.send(Message.obtain(null, 4));
        Host.waitFor(() -> false, 500);
        assertTrue(plays(2));
        assertEquals("Late Train", text(R.id.str_title));
    }

    @Test
    public void playPausesAndResumesTheMediaPlayer() throws Exception
    {
        open(2);
        click(R.id.play);
        assertEquals(R.drawable.play_button, icon());
        assertFalse(media().isPlaying());
        // The position is read once after the pause and again 500 ms later. The two must be equal,
        // which shows the MediaPlayer itself stands still and not only the icon changed.
        int at = media().getCurrentPosition();
        Host.waitFor(() -> false, 500);
        assertEquals(at, media().getCurrentPosition());

        click(R.id.play);
        assertEquals(R.drawable.pause_button, icon());
        assertTrue(media().isPlaying());
    }

    @Test
    public void skipForwardAndBackPlayTheNeighbours() throws Exception
    {
        open(2);
        click(R.id.next);
        // Next from index 2 must reach index 3, both in the MediaPlayer's data source and in the
        // title on screen. Previous then brings both back to index 2.
        assertTrue(Host.waitFor(() -> plays(3) && text(R.id.str_title).equals("Night Drive"), 10000));
        click(R.id.prev);
        assertTrue(Host.waitFor(() -> plays(2) && text(R.id.str_title).equals("Late Train"), 10000));
    }

    /** A tap on the seek bar at the fraction of its width. */
    private void touchBar(float at)
    {
        // x is a fraction of the bar's whole width with no padding subtracted, so the seek lands
        // near that fraction of the track rather than exactly on it.
        float x = player.seekBar.getWidth() * at;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            // Down and up share the same down time, event time and point at y 5, so the pair reads
            // as a single tap.
            MotionEvent event = MotionEvent.obtain(down, down + 10, action, x, 5, 0);
            player.seekBar.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, since obtain takes events from a shared pool.
            event.recycle();
        }
    }

    @Test
    public void seekBarMovesTheMediaPlayer() throws Exception
    {
        open(2);
        // Six tenths of the 5 s track is about 3000 ms. The range from 3000 to just under 4000
        // allows for padding and for play moving on during the wait, and the elapsed text shows
        // whole seconds, 00:03.
        touchBar(0.6f);
        assertTrue(Host.waitFor(() -> media().getCurrentPosition() >= 3000, 1000));
        assertTrue(media().getCurrentPosition() < 4000);
        assertEquals("00:03", text(R.id.time_elapsed));
    }

    @Test
    public void longPressSeeksAtItsRateUntilItEnds() throws Exception
    {
        open(2);
        // The first long press on next starts a forward seek at 2x, announced by a toast.
        player.findViewById(R.id.next).performLongClick();
        assertEquals("Seeking at 2x", ShadowToast.getTextOfLatestToast());
        // A play tap ends it, and playing goes on once the step under way is done.
        click(R.id.play);
        // The rate is back to 1 as soon as the tap returns, and the icon shows pause again.
        assertEquals(1, player.speed);
        assertEquals(R.drawable.pause_button, icon());
        Host.waitFor(() -> false, 500);
        assertTrue(media().isPlaying());

        // At eight tenths of the bar the position reaches at least 4000 ms, which gives the
        // backward seek below its room to run.
        touchBar(0.8f);
        assertTrue(Host.waitFor(() -> media().getCurrentPosition() >= 4000, 1000));
        player.findViewById(R.id.prev).performLongClick();
        // A second back every 500 ms against the playing time, the service's reports not setting it back.
        assertTrue(Host.waitFor(() -> player.seekBar.getProgress() <= 2000 && media().getCurrentPosition() < 3000, 1500));
        // At the start of the track the rate is normal again.
        assertTrue(Host.waitFor(() -> player.speed == 1, 1500));
        assertTrue(media().isPlaying());
    }

    @Test
    public void bookmarkButtonSaysBookmarksAreNotForAudio() throws Exception
    {
        open(2);
        // The button only shows a toast. The engine's bookmark count for the track, filled into
        // the one-element array, stays 0.
        click(R.id.addBookmark);
        assertEquals("Bookmarks are not added for audio", ShadowToast.getTextOfLatestToast());
        int[] count = new int[1];
        AudioService.initFramework(app).Pellatia_Command_GetAudioBookmarks(tracks[2], count);
        assertEquals(0, count[0]);
    }

    @Test
    public void completionPlaysTheNextTrackAndTheListsEndStops() throws Exception
    {
        // Opened on index 4, Paper Boats, so the test covers completion into plain and then plain
        // ending the list.
        open(4);
        // Paper Boats lasts 3 s, plain, the last track, 2 s.
        assertTrue(Host.waitFor(() -> plays(5) && text(R.id.str_title).equals("plain"), 10000));
        // At the list's end the service holds no MediaPlayer, and the screen moves back to the
        // list's first track, Blue Hour, with the play icon showing.
        assertTrue(Host.waitFor(() -> media() == null && text(R.id.str_title).equals("Blue Hour"), 10000));
        assertEquals(R.drawable.play_button, icon());
        // The player's static trackInfo keeps m_iIsPlayed at -1 after this stop.
        assertEquals(-1, AudioMediaPlayer.trackInfo.m_iIsPlayed);
    }

    /** Leaves the player while it plays, as the Home key or an incoming call's screen does. */
    private void leave() throws InterruptedException
    {
        // Only onPause runs, not onStop or onDestroy, so the activity stays alive in the
        // background.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
        Host.waitFor(() -> false, 100);
    }

    @Test
    public void leavingWhilePlayingPostsTheNotificationThatReopensThePlayer() throws Exception
    {
        open(2);
        leave();
        // After leaving, playback is still recorded as on in the preferences, and the MediaPlayer
        // keeps playing.
        assertTrue(AudioService.isPlaybackOn(prefs));
        assertTrue(media().isPlaying());
        // Notification id 1 is the one posted on leaving, and its content text is the playing
        // track's title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Late Train", shadowOf(notification).getContentText());
        // Sending its content intent starts AudioMediaPlayer again, carrying the track's id in
        // lptTrackId.
        notification.contentIntent.send();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioMediaPlayer.class.getName(), reopened.getComponent().getClassName());
        assertEquals(tracks[2], reopened.getIntExtra("lptTrackId", 0));
    }

    @Test
    public void afterBackTheNotificationReopensThePlayerOnTheTrackThatPlays() throws Exception
    {
        open(2);
        MediaPlayer playing = media();
        // Back is sent as a down and up pair, which finishes the activity. The lifecycle calls
        // below then take it through pause, stop and destroy.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(player);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(player);
        Host.waitFor(() -> false, 100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);

        // The new player is built from the intent saved inside the notification's PendingIntent,
        // so it opens as a tap on the notification would open it.
        player = PlayerStart.audioMediaPlayer(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals("Late Train", text(R.id.str_title));
        assertEquals(R.drawable.pause_button, icon());
        // assertSame proves the service kept the very same MediaPlayer object, so reopening did
        // not restart the track. The position above zero confirms this.
        assertSame(playing, media());
        assertTrue(plays(2));
        assertTrue(media().getCurrentPosition() > 0);
        // Opening the player from the notification removes the notification.
        assertEquals(0, shadowOf(notifications).size());
        // Still playing, the player pauses it.
        click(R.id.play);
        assertFalse(media().isPlaying());
    }

    @Test
    public void backInFrontThePlayerRemovesTheNotification() throws Exception
    {
        open(2);
        leave();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // onResume after the earlier onPause removes the notification while playback goes on.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(player);
        Host.waitFor(() -> false, 100);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(media().isPlaying());
    }

    @Test
    public void callPausesAndHangUpResumes() throws Exception
    {
        open(2);
        leave();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The call goes from ringing to off-hook, which pauses the MediaPlayer. Returning to idle
        // must bring playback back within a second.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Host.waitFor(() -> false, 100);
        assertFalse(media().isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Host.waitFor(() -> media().isPlaying(), 1000));
    }

    @Test
    public void sleepTimerStopsTheTrackAndClosesThePlayer() throws Exception
    {
        // Repeat one keeps Late Train playing until the timer ends.
        prefs.edit().putInt("RepeatMode", 2).putString("prefKeySleepTimer", "1")
                .putBoolean(app.getString(R.string.prefKeyTimer), true).commit();
        open(2);
        // The broadcast starts the timer. With the timer set to "1", 59 s of main-looper time
        // leave the track playing and 2 s more end it.
        app.sendBroadcast(new Intent(AudioService.actionTimerCommand));
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(media().isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Host.settle();
        assertTrue(player.isFinishing());
        assertNull(media());
        // The timer preference is switched off once it has run. The default of true in getBoolean
        // means a missing key also fails this check.
        assertFalse(prefs.getBoolean(app.getString(R.string.prefKeyTimer), true));
    }

    @Test
    public void missingFileIsReportedAndTheNextTrackPlays() throws Exception
    {
        // Late Train deleted after the scan: MediaPlayer refuses its path.
        File late = new File(Environment.getExternalStorageDirectory(), "Music/jazz/02-late.wav");
        assertTrue(late.delete());
        // Robolectric's MediaPlayer throws for this data source only, so preparing the deleted
        // track fails.
        ShadowMediaPlayer.addException(source(2), new FileNotFoundException(late.getPath()));
        // The player is opened on index 2 but the test waits for index 3, because the refused
        // track is passed over.
        open(2, 3);
        assertTrue(Host.waitFor(() -> text(R.id.str_title).equals("Night Drive"), 10000));
        assertEquals(R.drawable.pause_button, icon());
    }
}
