/*
 * Tests PlayerUI's controls with the engine started as the launcher starts it. Each test opens the
 * player on a list through PlayerStart, works a button, a key, a swipe or the seek bar, and checks
 * both the screen and the engine values that PlayerStart.engine reads by name. The playing helper
 * is the common wait: it holds until the screen's current track, the engine's track id, state 1
 * and the played flag all agree on the expected track and the info lines are redrawn, then it
 * checks for the pause icon. longTrack adds a one-minute file so seeking has room. The folder and
 * album tests build the launcher's own screens to produce the intent the player opens with.
 */
package com.pellatia.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.Audio;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.FolderViewUI;
import com.pellatia.library.Host;
import com.pellatia.library.TrackListUI;
import com.pellatia.utils.CCommandFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The player screen's controls, PlayerUI begun behind the licence gate (see PlayerStart): each
 * control as the user works it, read on the screen and in the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest
{
    /** All Tracks in title order: Blue Hour 2 s, Highway Song 3 s, Late Train 5 s, Night Drive 4 s, Paper Boats 3 s, plain 2 s. */
    private static final int BLUE = 0, LATE = 2, NIGHT = 3, PLAIN = 5;

    private Application app;
    /**
     * Track ids of All Tracks in title order. longTrack replaces the array after a rescan, because
     * the new file shifts every later track up by one.
     */
    private int[] all;
    private PlayerUI ui;

    @Before
    public void engineStartedByTheLauncher() throws Exception
    {
        app = PlayerStart.engineStartedByTheLauncher();
        all = Host.tracks(0, "All Tracks");
    }

    @After
    public void stopTheServicePoll()
    {
        // The service outlives the test; its poll thread would take the engine's messages of later tests.
        new CCommandFramework().Pellatia_Command_TerminatePollUpdates();
    }

    private void open(int list, String name, int index) throws Exception
    {
        // list and name go into the intent as the list's id and name, and index picks the starting
        // track within that list.
        ui = PlayerStart.playerUI(PlayerStart.listIntent(list, name, index));
    }

    private static int icon(ImageButton button)
    {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private String line()
    {
        return ui.trackInfoView.getText().toString();
    }

    private String time()
    {
        return ui.timeElapsedView.getText().toString();
    }

    private String text(int id)
    {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    private ImageButton button(int id)
    {
        return (ImageButton) ui.findViewById(id);
    }

    /** The index of the engine's current track in its active list. */
    private int engineIndex()
    {
        int[] index = new int[1];
        ui.commandFramework.Pellatia_Command_GetTrackInfo(0, 9, index);
        return index[0];
    }

    /** Puts a one-minute track, "long" (untagged, in misc), on the storage and scans it in; returns its index in All Tracks. */
    private int longTrack() throws Exception
    {
        // This is a mono 8-bit PCM WAV at 1000 samples a second, so 60 × 1000 data bytes make 60
        // s.
        int rate = 1000, size = 60 * rate;
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte RIFF header: the RIFF size is 36 plus the data size, then a 16-byte fmt
        // chunk with format 1, one channel, sample and byte rate 1000, block align 1 and 8 bits,
        // then the data chunk's size.
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(size);
        // The sample bytes stay zero as allocate left them; only the length matters here.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Music/misc/long.wav").toPath(), wav.array());
        // A fresh scan adds the new file to the library, and the ids are read again afterwards.
        new CCommandFramework().Pellatia_Command_ScanDrive();
        all = Host.tracks(0, "All Tracks");
        // Title order ignores case, as plain sorting after Paper Boats shows, so long falls
        // between Late Train and Night Drive at index 3.
        return LATE + 1;
    }

    /** Drags the seek bar's thumb to about ms of the track and lets it go there. */
    private void release(int ms)
    {
        SeekBar bar = ui.progressBar;
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps ms onto the bar's inner width. For 30500 with a max of 60000, x is the left padding
        // plus just over half the inner width.
        float x = bar.getPaddingLeft() + (float) width * ms / bar.getMax();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            // The event time grows with the action code, 0 for down and 10 for up. The y value is
            // half the bar's height, so the touch lands on the bar.
            MotionEvent event = MotionEvent.obtain(down, down + 10 * action, action, x, bar.getHeight() / 2, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Loads a folder's list as the folder screen does for a tap on its row. */
    private void folder(int row)
    {
        FolderViewUI folders = Robolectric.buildActivity(FolderViewUI.class).setup().get();
        // In the tests that use it, row 0 is the jazz folder, which the player then opens as list
        // 19.
        Host.tap(folders.getListView(), row);
    }

    /** Waits until the folder list plays the track with the title. */
    private void playingInFolder(String folder, String title) throws InterruptedException
    {
        // The screen's list name and title must match, the engine must be in state 1 on the same
        // track id, and the track must be marked played. A title shown before the engine catches
        // up therefore does not count.
        Host.waitFor(() -> ui.playListName.equals(folder) && ui.currentTrack.m_sTitle.equals(title)
                && PlayerStart.engine("state") == 1 && PlayerStart.engine("trackId") == ui.currentTrack.m_iTrackId && ui.currentTrack.m_iIsPlayed == 1);
        // The engine's path for the playing track must lie in a directory named after the folder,
        // which ties the list name to the file actually playing.
        assertEquals(folder, new File(ui.commandFramework.Pellatia_Command_GetTrackInfo(PlayerStart.engine("trackId"), 0, ""))
                .getParentFile().getName());
    }

    /** Waits until the screen shows the track of All Tracks at index and the engine plays it. */
    private void playing(int index) throws InterruptedException
    {
        // The expected line is built from the title the engine returns for the id, with the Title:
        // prefix that titleLines uses.
        String title = "Title: " + ui.commandFramework.Pellatia_Command_GetTrackInfo(all[index], 3, "");
        // The info lines follow once the screen has redrawn for the track.
        Host.waitFor(() -> ui.currentTrack.m_iTrackId == all[index] && PlayerStart.engine("trackId") == all[index]
                && PlayerStart.engine("state") == 1 && ui.currentTrack.m_iIsPlayed == 1
                && ui.titleLines.contains(title) && ui.titleLines.contains(line()));
        assertEquals(R.drawable.pause_button, icon(ui.playButton));
    }

    /** A finger across the album art from x to x. */
    private void swipe(int fromX, int toX)
    {
        long down = SystemClock.uptimeMillis();
        int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        // A move at the midpoint between down and up makes a three-event drag. From 300 to 100 is
        // leftward, which the tests expect to give the next track.
        int[] x = { fromX, (fromX + toX) / 2, toX };
        for (int i = 0; i < 3; i++)
        {
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action[i], x[i], 20, 0);
            ui.spectrumView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void key(int code)
    {
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static void click(View view)
    {
        view.performClick();
    }

    @Test
    public void opensOnTheChosenTrackOfTheListAndPlaysIt() throws Exception
    {
        open(0, "All Tracks", LATE);

        playing(LATE);
        assertEquals(Arrays.asList("Title: Late Train", "Artist: Anna Sample", "Album: Quiet Rooms", "Genre: Jazz"),
                ui.titleLines);
        assertEquals("00:05", text(R.id.puib_tv_timeTotal));
        // The engine's index in its active list matches the index opened on, so the player set
        // both the list and the position.
        assertEquals(LATE, engineIndex());
        // mm:ss strings compare correctly as text because both fields are padded to two digits.
        Host.waitFor(() -> time().compareTo("00:02") >= 0);
        assertTrue(ui.progressBar.getProgress() >= 2000);
    }

    @Test
    public void playPausesAndResumesWhereItWas() throws Exception
    {
        open(0, "All Tracks", LATE);
        playing(LATE);
        Host.waitFor(() -> time().compareTo("00:01") >= 0);

        click(ui.playButton);
        // The engine's state reads 2 after a pause tap, against 1 while playing, as checked in
        // playing.
        assertEquals(2, PlayerStart.engine("state"));
        assertEquals(R.drawable.play_button, icon(ui.playButton));
        assertTrue(ui.playButton.getAnimation() != null);      // it blinks
        int at = PlayerStart.engine("position");
        Host.waitFor(() -> false, 300);                         // a report already on its way
        String shown = time();
        Host.waitFor(() -> false, 1500);
        assertEquals(shown, time());
        assertEquals(at, PlayerStart.engine("position"));

        click(ui.playButton);
        playing(LATE);
        assertEquals(null, ui.playButton.getAnimation());
        // After resuming, the time must move past the paused value rather than start again.
        Host.waitFor(() -> time().compareTo(shown) > 0);
    }

    @Test
    public void nextAndPreviousByTheButtonsTheKeysAndASwipeOnTheArt() throws Exception
    {
        open(0, "All Tracks", LATE);
        playing(LATE);

        click(ui.findViewById(R.id.puic_ib_next));
        playing(NIGHT);
        click(ui.findViewById(R.id.puic_ib_previous));
        playing(LATE);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        playing(NIGHT);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        playing(LATE);
        // Each swipe must move one track, left for next and right for previous, like the buttons
        // and media keys above it.
        swipe(300, 100);                        // to the left
        playing(NIGHT);
        swipe(100, 300);
        playing(LATE);
    }

    @Test
    public void theSeekBarPlaysFromWhereItIsLetGo() throws Exception
    {
        int index = longTrack();
        open(0, "All Tracks", index);
        playing(index);
        assertEquals("01:00", text(R.id.puib_tv_timeTotal));

        // Letting go at 30500 ms seeks to the whole second 30. The screen shows 00:30, the
        // engine's position over 1000 is 30, and play continues to 00:31.
        release(30500);
        assertEquals("00:30", time());
        assertEquals(30, PlayerStart.engine("position") / 1000);
        assertEquals(1, PlayerStart.engine("state"));
        Host.waitFor(() -> time().equals("00:31"));
    }

    @Test
    public void aLongPressSeeksFasterEachTimeAndAPlayTapEndsIt() throws Exception
    {
        int index = longTrack();
        open(0, "All Tracks", index);
        playing(index);
        ImageButton next = button(R.id.puic_ib_next), previous = button(R.id.puic_ib_previous);

        // Each further long press on the same button doubles the rate, 2x then 4x, shown by the
        // toast, the fwd_ icon and the engine's speed. The play button shows play while seeking.
        assertTrue(next.performLongClick());
        assertEquals("Seeking at 2x", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.fwd_2, icon(next));
        assertEquals(R.drawable.play_button, icon(ui.playButton));
        assertEquals(2, PlayerStart.engine("speed"));
        next.performLongClick();
        assertEquals("Seeking at 4x", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.fwd_4, icon(next));
        assertEquals(4, PlayerStart.engine("speed"));
        Host.waitFor(() -> time().compareTo("00:08") >= 0);

        // A long press on previous starts again at 2x in reverse, giving speed -2, and puts next's
        // normal icon back.
        previous.performLongClick();
        assertEquals("Seeking at 2x", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.rwd_2, icon(previous));
        assertEquals(R.drawable.next_button, icon(next));
        assertEquals(-2, PlayerStart.engine("speed"));

        // A play tap sets speed back to 1, restores the previous button's normal icon, and resumes
        // normal play.
        click(ui.playButton);
        assertEquals(1, PlayerStart.engine("speed"));
        assertEquals(R.drawable.prev_button, icon(previous));
        playing(index);
    }

    @Test
    public void shuffleAndTheRepeatModesGoToTheEngine() throws Exception
    {
        open(0, "All Tracks", LATE);
        playing(LATE);
        ImageButton shuffle = button(R.id.puib_ib_shuffle), repeat = button(R.id.puib_ib_repeat);

        click(shuffle);
        assertEquals("Shuffle is On", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shuffle_on_button, icon(shuffle));
        assertEquals(1, PlayerStart.engine("shuffleMode"));
        click(shuffle);
        assertEquals("Shuffle is Off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shuffle_off_button, icon(shuffle));
        assertEquals(0, PlayerStart.engine("shuffleMode"));

        String[] modes = { "Repeat all", "Repeat one", "Repeat off" };
        int[] icons = { R.drawable.repeat_all_button, R.drawable.repeat_one_button, R.drawable.repeat_off_button };
        for (int i = 0; i < 3; i++)
        {
            click(repeat);
            assertEquals(modes[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(repeat));
            // Each tap steps the repeat mode to 1 for all, 2 for one and 0 for off, so after tap i
            // the value is (i + 1) % 3.
            assertEquals((i + 1) % 3, PlayerStart.engine("repeatMode"));
        }
    }

    @Test
    public void theFolderButtonsAndTheMoveToTheNextFolderAtAFoldersEnd() throws Exception
    {
        // With prefKeyAdvancePLFlag set, a list's end goes on to the next folder or album. The
        // last test shows the player stopping instead when it is not set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKeyAdvancePLFlag", true).commit();
        folder(0);
        // Folder list 19 named jazz, opened at index 1, plays Late Train.
        open(19, "jazz", 1);
        playingInFolder("jazz", "Late Train");
        assertEquals(View.VISIBLE, button(R.id.puic_ib_next_folder).getVisibility());
        assertEquals("Folder: jazz", ui.titleLines.get(0));

        // Next folder from jazz goes to misc, and misc's own end then leads on to rock.
        click(button(R.id.puic_ib_next_folder));
        playingInFolder("misc", "Paper Boats");
        assertEquals("Folder: misc", line());
        // Paper Boats and plain end, and the next folder plays.
        playingInFolder("rock", "Highway Song");

        click(button(R.id.puic_ib_previous_folder));
        playingInFolder("misc", "Paper Boats");
    }

    @Test
    public void aTrackPickedInTheLaunchersListViewGoesOnToTheNextAlbumAtTheAlbumsEnd() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKeyAdvancePLFlag", true).commit();
        Audio tab = (Audio) Host.startTab(Host.startLauncher());
        Host.waitFor(() -> ((GridView) tab.findViewById(R.id.audio_grid)).getAdapter() != null);
        tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu switches the audio tab to its list view. The album screen and then the track
        // list are built from the intents each one starts.
        Host.click(tab, tab.getString(R.string.menuViewList));
        ShadowActivity.IntentForResult list = shadowOf(tab).getNextStartedActivityForResult();
        AudioArtistUI albums = Robolectric.buildActivity(AudioArtistUI.class, list.intent).setup().get();
        ExpandableListView rows = (ExpandableListView) albums.findViewById(R.id.artist_listView);
        Host.waitFor(() -> rows.getExpandableListAdapter() != null);
        Host.tap(rows, 2);
        Intent open = shadowOf(albums).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        Host.tap(tracks.getListView(), 1);
        // Results are handed back by hand, innermost screen first, as the system would return
        // them.
        shadowOf(albums).receiveResult(open, 999, shadowOf(tracks).getResultIntent());
        shadowOf(tab).receiveResult(list.intent, 999, shadowOf(albums).getResultIntent());

        // The tab then starts the player for the picked track, which must be Late Train.
        ui = PlayerStart.playerUI(shadowOf(tab).getNextStartedActivity());
        playing(LATE);
        // Late Train ends Quiet Rooms, and the album after it plays.
        Host.waitFor(() -> ui.playListName.equals("Albums - Second Wind") && ui.currentTrack.m_sTitle.equals("Paper Boats"), 10000);
        assertEquals("Albums - Second Wind", ui.playListName);
        assertEquals("Paper Boats", ui.currentTrack.m_sTitle);
    }

    @Test
    public void anArtistsAlbumPlayedBackwardsGoesOnAtTheLastTrackOfTheAlbumBefore() throws Exception
    {
        // Sort order 1 is set together with the advance flag, which puts an album's rows in
        // reverse order as the comment below describes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKeyAdvancePLFlag", true)
                .putInt("prefKeySortOrder", 1).commit();
        // List id 1 named Artists opens the artist screen directly, without the launcher.
        Intent list = new Intent(app, AudioArtistUI.class).putExtra("PlayListId", 1).putExtra("PlayListName", "Artists");
        AudioArtistUI artists = Robolectric.buildActivity(AudioArtistUI.class, list).setup().get();
        ExpandableListView rows = (ExpandableListView) artists.findViewById(R.id.artist_listView);
        Host.waitFor(() -> rows.getExpandableListAdapter() != null);
        // Group 2 is expanded so that flat position 3, after groups 0, 1 and 2, is that group's
        // first child.
        rows.expandGroup(2);
        ShadowLooper.idleMainLooper();
        Host.tap(rows, 3);
        Intent open = shadowOf(artists).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        // Backwards, the album's rows run Night Drive, Highway Song.
        Host.tap(tracks.getListView(), 1);
        shadowOf(artists).receiveResult(open, 999, shadowOf(tracks).getResultIntent());

        // The artist screen's result intent is what the player opens with.
        ui = PlayerStart.playerUI(shadowOf(artists).getResultIntent());
        Host.waitFor(() -> ui.currentTrack.m_sTitle.equals("Highway Song") && PlayerStart.engine("state") == 1);
        // Highway Song begins The Testers' First Light; backwards, Anna Sample's Quiet Rooms plays from its end.
        Host.waitFor(() -> ui.playListName.equals("Artists - Quiet Rooms (2)") && PlayerStart.engine("state") == 1
                && PlayerStart.engine("trackId") == ui.currentTrack.m_iTrackId, 10000);
        assertEquals("Late Train", ui.currentTrack.m_sTitle);
    }

    @Test
    public void aTrackPickedInTheLaunchersGridPlaysOnTheGridsTrackList() throws Exception
    {
        Audio tab = (Audio) Host.startTab(Host.startLauncher());
        GridView cells = (GridView) tab.findViewById(R.id.audio_grid);
        Host.waitFor(() -> cells.getAdapter() != null);
        // Cell 0 of the grid opens a track list whose row 1 is Night Drive. The player must keep
        // the grid's list id, 14.
        Host.tap(cells, 0);
        Intent open = shadowOf(tab).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        Host.tap(tracks.getListView(), 1);
        shadowOf(tab).receiveResult(open, 999, shadowOf(tracks).getResultIntent());

        ui = PlayerStart.playerUI(shadowOf(tab).getNextStartedActivity());
        playing(NIGHT);
        assertEquals(14, ui.playListId);
    }

    @Test
    public void headsetKeysPauseAndPlay() throws Exception
    {
        open(0, "All Tracks", LATE);
        playing(LATE);

        // The headset hook pauses the way the play button does, and play/pause then toggles
        // between playing and paused.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(2, PlayerStart.engine("state"));
        assertEquals(R.drawable.play_button, icon(ui.playButton));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        playing(LATE);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(2, PlayerStart.engine("state"));
    }

    @Test
    public void aDeletedFileEndsInItsDialogAndOkPlaysTheNextTrack() throws Exception
    {
        open(0, "All Tracks", LATE);
        playing(LATE);
        // The file at the engine's path for Night Drive is deleted before next goes to it.
        assertTrue(new File(ui.commandFramework.Pellatia_Command_GetTrackInfo(all[NIGHT], 10, "")).delete());

        click(button(R.id.puic_ib_next));
        // The error dialog shows while the screen already names Night Drive. OK then moves on to
        // NIGHT + 1, Paper Boats.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playback error", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.strWarningPlayingNext), shadowOf(dialog).getMessage().toString());
        assertEquals("Night Drive", ui.currentTrack.m_sTitle);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        playing(NIGHT + 1);
        assertEquals("Title: Paper Boats", line());
    }

    // ---- Rules

    @Test
    public void previousOnTheFirstTrackGoesToTheLastAndTheEndOfTheListFollowsTheRepeatMode() throws Exception
    {
        // Opened on index 1, Highway Song, so a previous tap goes to Blue Hour instead of
        // restarting the track.
        open(0, "All Tracks", BLUE + 1);
        playing(BLUE + 1);
        ImageButton repeat = button(R.id.puib_ib_repeat);
        click(button(R.id.puic_ib_previous));
        playing(BLUE);                          // just begun: 2 s

        // Previous on the first track wraps to the last one, plain.
        click(button(R.id.puic_ib_previous));
        playing(PLAIN);
        click(repeat);                          // all: the list begins again
        playing(BLUE);

        click(button(R.id.puic_ib_previous));
        playing(PLAIN);
        click(repeat);                          // one: plain (2 s) begins again
        // Three seconds outlast plain's 2 s, so plain has ended and begun again.
        Host.waitFor(() -> false, 3000);
        playing(PLAIN);

        // With repeat off, plain's end lands on Blue Hour in state 0 with the play icon, rather
        // than wrapping on to play it.
        click(repeat);                          // off: the player stops on the first track
        Host.waitFor(() -> ui.currentTrack.m_iTrackId == all[BLUE] && PlayerStart.engine("state") == 0);
        assertEquals(all[BLUE], PlayerStart.engine("trackId"));
        assertEquals("Title: Blue Hour", line());
        assertEquals(R.drawable.play_button, icon(ui.playButton));
    }

    @Test
    public void theSeekBarKeepsTenSecondsBeforeTheEndAndAShortTrackPlaysFromItsStart() throws Exception
    {
        int index = longTrack();
        open(0, "All Tracks", index);
        playing(index);

        // Letting go at 58500 of 60000 lands at 50000 ms, ten seconds before the end.
        release(58500);
        assertEquals("00:50", time());
        assertEquals(50000, PlayerStart.engine("position"));

        click(button(R.id.puic_ib_next));
        // Next from long, at index 3, goes to Night Drive at index 4.
        playing(index + 1);                     // Night Drive, 4 s
        Host.waitFor(() -> time().equals("00:01"));
        // For the 4 s Night Drive, a release at 3000 gives position 0, because the track is
        // shorter than the ten seconds kept.
        release(3000);
        assertEquals("00:00", time());
        assertEquals(0, PlayerStart.engine("position"));
    }

    @Test
    public void theFolderButtonsWrapAroundAndWithoutTheSettingAFoldersEndStops() throws Exception
    {
        folder(0);
        open(19, "jazz", 1);
        playingInFolder("jazz", "Late Train");
        // Late Train ends: the player stops on the folder's first track.
        Host.waitFor(() -> ui.currentTrack.m_sTitle.equals("Blue Hour") && PlayerStart.engine("state") == 0);
        assertEquals("jazz", ui.playListName);
        assertEquals(R.drawable.play_button, icon(ui.playButton));

        // Previous folder from jazz wraps round to rock, and next folder from rock wraps back to
        // jazz.
        click(button(R.id.puic_ib_previous_folder));
        playingInFolder("rock", "Highway Song");
        click(button(R.id.puic_ib_next_folder));
        playingInFolder("jazz", "Blue Hour");
    }
}
