/*
 * Drives the library's browse screens under Robolectric. Before each test a fresh process gets the
 * test media and a started launcher. Each test builds a screen directly or takes the launcher's
 * audio tab, then taps, long-presses or opens menu items through Host. It reads back the intents a
 * screen started or the result it finished with. Results are handed back by hand with
 * receiveResult, so a chain such as grid, album list, track list and player is walked one hop at a
 * time. The engine's track counts and the default shared preferences show what each step left
 * behind.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The library's browse screens: the launcher's grid, the artist, album and genre lists, the track
 * list with its menu (sort, rescan, open URL), track details and the legacy LibraryUI.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBrowseTest
{
    /**
     * Started in start(); tests that need the launcher's own grid take its audio tab from here
     * with Host.startTab, which behaves differently from an Audio screen built on its own intent.
     */
    private TabbedLibraryUI launcher;
    /**
     * Root of the installed media; changeAndRescan deletes and copies files under its rock, jazz
     * and misc folders, so the later counts depend on that layout.
     */
    private File media;

    @Before
    public void start() throws Exception
    {
        // The three setup calls run in this order for every test, so each test sees the same
        // library: six tracks, listed in title order.
        Host.newProcess();
        media = Host.installMedia();
        launcher = Host.startLauncher();
    }

    /**
     * Builds the intent every browse screen reads: PlayListId picks the list (the tests use 0 for
     * All Tracks, 1 Artists, 2 Albums, 3 Genres) and PlayListName becomes the prefix of titles and
     * derived list names, e.g. "Artists - Second Wind ".
     */
    private static Intent screen(Class<?> type, int id, String name)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("PlayListId", id);
        intent.putExtra("PlayListName", name);
        return intent;
    }

    /**
     * The KEYCODE_MENU down event has to come first so the options menu exists when Host.click
     * looks for the item by its text.
     */
    private static void menu(android.app.Activity screen, String item)
    {
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Host.click(screen, item);
    }

    /**
     * Track count of an engine list, queried with an empty name; tests use it to see whether a
     * temporary list was filled (e.g. 2) or emptied again (0).
     */
    private static int engineCount(int id)
    {
        return new CCommandFramework().Pellatia_Command_GetTrackCount(id, "");
    }

    @Test
    public void gridCellOpensTheAlbumsTrackList() throws Exception
    {
        Audio grid = (Audio) Host.startTab(launcher);
        GridView cells = (GridView) grid.findViewById(R.id.audio_grid);
        // The adapter appears only after loading finishes, so the test polls for it; tapping
        // earlier would hit an empty grid.
        Host.waitFor(() -> cells.getAdapter() != null);
        Host.tap(cells, 0);

        Intent open = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(TrackListUI.class.getName(), open.getComponent().getClassName());
        // The grid fills list 14 with the tapped album and passes that id; the title "First Light
        // (2)" carries the album's track count.
        assertEquals(14, open.getIntExtra("PlayListId", -1));
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        assertEquals("First Light (2)", tracks.getTitle().toString());
        // Track rows here are title plus duration as mm:ss, in title order.
        assertEquals(Arrays.asList("Highway Song 00:03", "Night Drive 00:04"), Host.rows(tracks.getListView()));

        // Back without a choice: the temporary list goes again and the grid is sorted anew.
        android.widget.ListAdapter before = cells.getAdapter();
        // Result code 0 with no data is the back case: the grid empties list 14 (count 0) and
        // builds a new adapter, which the check against the old instance detects.
        Shadows.shadowOf(grid).receiveResult(open, 0, null);
        assertEquals(0, engineCount(14));
        Host.waitFor(() -> cells.getAdapter() != before);
    }

    @Test
    public void gridPlayAllStartsThePlayerOnTheAlbum() throws Exception
    {
        Audio grid = (Audio) Host.startTab(launcher);
        GridView cells = (GridView) grid.findViewById(R.id.audio_grid);
        Host.waitFor(() -> cells.getAdapter() != null);
        // Long press on cell 2 opens the quick actions; Play All fills list 14 with that album's
        // two tracks and starts at index 0, Blue Hour.
        Host.longPress(cells, 2);
        Host.click(grid, grid.getString(R.string.strQAPlayAll));

        Intent player = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(14, player.getIntExtra("PlayListId", -1));
        assertEquals("All Tracks (Quiet Rooms (2)", player.getStringExtra("PlayListName"));
        assertEquals("Blue Hour", player.getStringExtra("TrackTitle"));
        assertEquals(0, player.getIntExtra("IndexNo", -1));
        assertEquals(2, engineCount(14));
        // The launcher's grid starts the player itself and stays open instead of finishing with a
        // result.
        assertFalse(grid.isFinishing());
    }

    @Test
    public void trackRowGoesToThePlayerThroughTheTab() throws Exception
    {
        Audio grid = (Audio) Host.startTab(launcher);
        GridView cells = (GridView) grid.findViewById(R.id.audio_grid);
        Host.waitFor(() -> cells.getAdapter() != null);
        Host.tap(cells, 0);
        Intent open = Shadows.shadowOf(grid).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        ListView rows = tracks.getListView();
        // Tapping row 1 (Night Drive) finishes the track list with code 999 and a player intent
        // whose IndexNo is the tapped position.
        Host.tap(rows, 1);

        assertTrue(tracks.isFinishing());
        assertEquals(999, Shadows.shadowOf(tracks).getResultCode());
        Intent result = Shadows.shadowOf(tracks).getResultIntent();
        assertEquals("com.pellatia.playerui.PlayerUI", result.getComponent().getClassName());
        assertEquals(14, result.getIntExtra("PlayListId", -1));
        assertEquals(1, result.getIntExtra("IndexNo", -1));
        assertEquals("Night Drive", result.getCharSequenceExtra("TrackTitle").toString());

        // The launcher's tab has no caller to pass the choice to: it starts the player itself.
        Shadows.shadowOf(grid).receiveResult(open, 999, result);
        Intent player = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("IndexNo", -1));
        assertFalse(grid.isFinishing());
        // Unlike the back case, list 14 keeps its two tracks here, so the started player still has
        // them.
        assertEquals(2, engineCount(14));
    }

    @Test
    public void artistsExpandToAlbumsAndAnAlbumOpensItsTracks() throws Exception
    {
        AudioArtistUI artists = Robolectric.buildActivity(AudioArtistUI.class, screen(AudioArtistUI.class, 1, "Artists")).setup().get();
        ExpandableListView list = (ExpandableListView) artists.findViewById(R.id.artist_listView);
        Host.waitFor(() -> list.getExpandableListAdapter() != null);
        // Artist rows are the name plus album count; a track with no artist tag gives an empty
        // name, which sorts first.
        assertEquals(Arrays.asList(" (1 Album)", "Anna Sample (1 Album)", "The Testers (2 Albums)"), Host.rows(list));
        // Expanding group 2 inserts its two albums as flat rows 3 and 4, so the tap on 4 below
        // hits Second Wind.
        list.expandGroup(2);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(" (1 Album)", "Anna Sample (1 Album)", "The Testers (2 Albums)", "First Light (2)", "Second Wind (1)"),
                Host.rows(list));

        Host.tap(list, 4);
        Intent open = Shadows.shadowOf(artists).getNextStartedActivity();
        assertEquals(TrackListUI.class.getName(), open.getComponent().getClassName());
        // An album opened from the artist list goes into list 15, named parent name, " - ", album
        // name and a trailing space.
        assertEquals(15, open.getIntExtra("PlayListId", -1));
        assertEquals("Artists - Second Wind ", open.getStringExtra("PlayListName"));
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        // Track rows opened from here show title and artist instead of the duration.
        assertEquals(Arrays.asList("Paper Boats The Testers"), Host.rows(tracks.getListView()));
    }

    @Test
    public void genreTapOpensItsTracksWithoutExpanding() throws Exception
    {
        AudioArtistUI genres = Robolectric.buildActivity(AudioArtistUI.class, screen(AudioArtistUI.class, 3, "Genres")).setup().get();
        ExpandableListView list = (ExpandableListView) genres.findViewById(R.id.artist_listView);
        Host.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList(" (1 Song)", "Jazz (2 Songs)", "Pop (1 Song)", "Rock (2 Songs)"), Host.rows(list));

        // A genre tap opens its tracks at once and leaves the group collapsed; the genre's tracks
        // go into list 17 and rows show title and genre.
        Host.tap(list, 3);
        assertFalse(list.isGroupExpanded(3));
        Intent open = Shadows.shadowOf(genres).getNextStartedActivity();
        assertEquals(17, open.getIntExtra("PlayListId", -1));
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        assertEquals(Arrays.asList("Highway Song Rock", "Night Drive Rock"), Host.rows(tracks.getListView()));
    }

    @Test
    public void artistPlayAllQueuesEveryAlbumOfTheArtist() throws Exception
    {
        AudioArtistUI artists = Robolectric.buildActivity(AudioArtistUI.class, screen(AudioArtistUI.class, 1, "Artists")).setup().get();
        ExpandableListView list = (ExpandableListView) artists.findViewById(R.id.artist_listView);
        Host.waitFor(() -> list.getExpandableListAdapter() != null);
        // Long press on The Testers, then Play All: both of its albums go into list 15, 2 tracks
        // of First Light plus 1 of Second Wind, giving 3.
        Host.longPress(list, 2);
        Host.click(artists, artists.getString(R.string.strQAPlayAll));

        // This screen was built from its own intent, so it finishes with code 999 and returns the
        // player intent instead of starting it.
        assertTrue(artists.isFinishing());
        assertEquals(999, Shadows.shadowOf(artists).getResultCode());
        Intent player = Shadows.shadowOf(artists).getResultIntent();
        assertEquals(15, player.getIntExtra("PlayListId", -1));
        assertEquals("Artists (The Testers (2 Albums)", player.getStringExtra("PlayListName"));
        assertEquals("Highway Song", player.getStringExtra("TrackTitle"));
        assertEquals(0, player.getIntExtra("IndexNo", -1));
        assertEquals(3, engineCount(15));
    }

    @Test
    public void listAndGridViewsSwitchThroughTheMenu() throws Exception
    {
        // An Audio screen opened on list 2 switches to the list view by finishing with 1007 and
        // storing CustomView LIST; the album list's grid item gives 1008 and GRID.
        Audio grid = Robolectric.buildActivity(Audio.class, screen(Audio.class, 2, "Albums")).setup().get();
        Host.waitFor(() -> grid.gridView.getAdapter() != null);
        menu(grid, grid.getString(R.string.menuViewList));
        assertEquals(1007, Shadows.shadowOf(grid).getResultCode());
        assertEquals(2, Shadows.shadowOf(grid).getResultIntent().getIntExtra("PlayListId", -1));
        assertEquals("LIST", PreferenceManager.getDefaultSharedPreferences(grid).getString("CustomView", ""));

        AudioArtistUI albums = Robolectric.buildActivity(AudioArtistUI.class, screen(AudioArtistUI.class, 2, "Albums")).setup().get();
        Host.waitFor(() -> albums.listAdapter != null);
        menu(albums, albums.getString(R.string.menuViewGrid));
        assertEquals(1008, Shadows.shadowOf(albums).getResultCode());
        assertEquals("GRID", PreferenceManager.getDefaultSharedPreferences(albums).getString("CustomView", ""));

        // The launcher's grid has no caller: it opens the album list itself, and a track picked there goes to the player.
        Audio tab = (Audio) Host.startTab(launcher);
        Host.waitFor(() -> tab.gridView.getAdapter() != null);
        // In the launcher's tab the same menu item keeps the tab open and starts the album list
        // for a result with request code 9999.
        menu(tab, tab.getString(R.string.menuViewList));
        assertFalse(tab.isFinishing());
        ShadowActivity.IntentForResult list = Shadows.shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(9999, list.requestCode);
        AudioArtistUI inTab = Robolectric.buildActivity(AudioArtistUI.class, list.intent).setup().get();
        ExpandableListView rows = (ExpandableListView) inTab.findViewById(R.id.artist_listView);
        Host.waitFor(() -> rows.getExpandableListAdapter() != null);
        assertEquals(Arrays.asList("First Light (2 Songs)", "misc (1 Song)", "Quiet Rooms (2 Songs)", "Second Wind (1 Song)"),
                Host.rows(rows));
        Host.tap(rows, 0);
        Intent open = Shadows.shadowOf(inTab).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        Host.tap(tracks.getListView(), 1);
        // Results are passed back by hand, innermost first: the track list's choice to the album
        // list, then the album list's result to the tab, which then starts the player on list 16.
        Shadows.shadowOf(inTab).receiveResult(open, 999, Shadows.shadowOf(tracks).getResultIntent());
        Shadows.shadowOf(tab).receiveResult(list.intent, 999, Shadows.shadowOf(inTab).getResultIntent());
        Intent player = Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(16, player.getIntExtra("PlayListId", -1));
        assertEquals("Night Drive", player.getCharSequenceExtra("TrackTitle").toString());
        assertFalse(tab.isFinishing());
    }

    @Test
    public void sortDescendingReversesTheRowsAndMapsTheChoiceBack() throws Exception
    {
        // List 0 holds all six tracks in ascending title order by default.
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, screen(TrackListUI.class, 0, "All Tracks")).setup().get();
        assertEquals("Blue Hour 00:02", Host.rows(tracks.getListView()).get(0));

        menu(tracks, tracks.getString(R.string.menuSort));
        // Item 1 of the sort dialog stores prefKeySortOrder 1 and shows the rows reversed at once.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(tracks).getInt("prefKeySortOrder", 0));
        assertEquals(Arrays.asList("plain 00:02", "Paper Boats 00:03", "Night Drive 00:04", "Late Train 00:05",
                "Highway Song 00:03", "Blue Hour 00:02"), Host.rows(tracks.getListView()));

        // Runs work still posted from the dialog so the tap below sees the reversed list.
        ShadowLooper.idleMainLooper();
        ListView rows = tracks.getListView();
        // Displayed row 1 of 6 maps back to ascending index 6 - 1 - 1 = 4, which is Paper Boats,
        // so the player gets the index in the engine's order.
        Host.tap(rows, 1);
        Intent result = Shadows.shadowOf(tracks).getResultIntent();
        assertEquals(4, result.getIntExtra("IndexNo", -1));
        assertEquals("Paper Boats", result.getCharSequenceExtra("TrackTitle").toString());
    }

    @Test
    public void trackDetailsListTheTagsAndTheStream() throws Exception
    {
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, screen(TrackListUI.class, 0, "All Tracks")).setup().get();
        ListView rows = tracks.getListView();
        // Row 3 in title order is Night Drive; its details dialog lists the tags and the codec,
        // read back as text from the dialog's views.
        Host.longPress(rows, 3);
        Host.click(tracks, tracks.getString(R.string.menuTrackDetails));

        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        String shown = StartLauncher.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Title: Night Drive"));
        assertTrue(shown, shown.contains("Artist: The Testers"));
        assertTrue(shown, shown.contains("Album: First Light"));
        assertTrue(shown, shown.contains("Genre: Rock"));
        assertTrue(shown, shown.contains("Codec: FLAC"));
    }

    /** Deletes rock/02-night.flac, copies jazz/01-blue.ogg into misc and runs the quick rescan from the track list's menu. */
    private void changeAndRescan(TrackListUI tracks) throws Exception
    {
        // Net count stays six: Night Drive's file goes and a second copy of Blue Hour arrives in
        // misc.
        assertTrue(new File(media, "rock/02-night.flac").delete());
        java.nio.file.Files.copy(new File(media, "jazz/01-blue.ogg").toPath(), new File(media, "misc/blue-copy.ogg").toPath());

        menu(tracks, tracks.getString(R.string.menuRescan));
        // Item 0 of the rescan dialog runs the quick rescan; the wait below needs both the result
        // toast and the progress dialog gone, so later reads see the finished scan.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        String text = tracks.getString(R.string.strRescanResult);
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
    }

    @Test
    public void rescanDropsADeletedFileAndAddsANewOne() throws Exception
    {
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, screen(TrackListUI.class, 0, "All Tracks")).setup().get();
        assertEquals(6, Host.rows(tracks.getListView()).size());
        changeAndRescan(tracks);
        // After the rescan Blue Hour appears twice and Night Drive is gone.
        assertEquals(Arrays.asList("Blue Hour 00:02", "Blue Hour 00:02", "Highway Song 00:03", "Late Train 00:05",
                "Paper Boats 00:03", "plain 00:02"), Host.rows(tracks.getListView()));
    }

    @Test
    public void gridAlbumListAndFoldersShowTheNewCountsAfterARescan() throws Exception
    {
        // Built before the rescan so the pause and resume at the end show whether the folder view
        // recounts on being shown again.
        org.robolectric.android.controller.ActivityController<FolderViewUI> folders =
                Robolectric.buildActivity(FolderViewUI.class).setup();
        AudioArtistUI albums = Robolectric.buildActivity(AudioArtistUI.class, screen(AudioArtistUI.class, 2, "Albums")).setup().get();
        ExpandableListView list = (ExpandableListView) albums.findViewById(R.id.artist_listView);
        Host.waitFor(() -> list.getExpandableListAdapter() != null);
        Host.tap(list, 0);
        Intent albumTracks = Shadows.shadowOf(albums).getNextStartedActivity();
        Audio grid = (Audio) Host.startTab(launcher);
        GridView cells = (GridView) grid.findViewById(R.id.audio_grid);
        Host.waitFor(() -> cells.getAdapter() != null);
        Host.tap(cells, 0);
        Intent open = Shadows.shadowOf(grid).getNextStartedActivity();
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        changeAndRescan(tracks);
        // After a rescan the track list sets result code -99, which tells the screens below it to
        // reload.
        assertEquals(-99, Shadows.shadowOf(tracks).getResultCode());

        // Back on the grid and on the album list, each from its track list after the rescan.
        android.widget.ListAdapter before = cells.getAdapter();
        Shadows.shadowOf(grid).receiveResult(open, -99, null);
        Host.waitFor(() -> cells.getAdapter() != before);
        // First Light drops to 1 (Night Drive deleted) and Quiet Rooms rises to 3, since the copy
        // carries Blue Hour's album tag; list 14 is still emptied.
        assertEquals(Arrays.asList("First Light (1)", "misc (1)", "Quiet Rooms (3)", "Second Wind (1)"), Host.rows(cells));
        assertEquals(0, engineCount(14));
        android.widget.ExpandableListAdapter old = list.getExpandableListAdapter();
        Shadows.shadowOf(albums).receiveResult(albumTracks, -99, null);
        Host.waitFor(() -> list.getExpandableListAdapter() != old);
        assertEquals(Arrays.asList("First Light (1 Song)", "misc (1 Song)", "Quiet Rooms (3 Songs)", "Second Wind (1 Song)"),
                Host.rows(list));

        // The folder view, shown again.
        folders.pause().resume();
        java.util.List<String> shown = Host.rows(folders.get().getListView());
        // Each folder row is the name with its count on the first line, so only that line is
        // compared: misc gains the copy, rock loses a file.
        assertEquals(Arrays.asList("jazz(2)", "misc(3)", "rock(1)"),
                Arrays.asList(shown.get(0).split("\n")[0], shown.get(1).split("\n")[0], shown.get(2).split("\n")[0]));
    }

    @Test
    public void openUrlStartsTheStreamingPlayerInSystemMode() throws Exception
    {
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, screen(TrackListUI.class, 0, "All Tracks")).setup().get();

        // Blank text is refused.
        menu(tracks, tracks.getString(R.string.menuOpenUrl));
        // A blank entry is refused with the no-text warning toast.
        enterAndConfirm(" ");
        assertEquals(tracks.getString(R.string.strWarningNoTextEntered), ShadowToast.getTextOfLatestToast());

        // The engine's (native) decoding mode does not stream.
        menu(tracks, tracks.getString(R.string.menuOpenUrl));
        // With the default decoding mode nothing is started for a URL.
        enterAndConfirm("http://127.0.0.1:8000/a.mp3");
        assertNull(Shadows.shadowOf(tracks).getNextStartedActivity());

        // Turning prefKeyCodecOption off makes the same URL start the streaming player with the
        // URL in OpenURL.
        PreferenceManager.getDefaultSharedPreferences(tracks).edit().putBoolean("prefKeyCodecOption", false).commit();
        menu(tracks, tracks.getString(R.string.menuOpenUrl));
        enterAndConfirm("http://127.0.0.1:8000/a.mp3");
        Intent stream = Shadows.shadowOf(tracks).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.StreamingVideoMediaPlayer", stream.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000/a.mp3", stream.getStringExtra("OpenURL"));
    }

    private static void enterAndConfirm(String text)
    {
        // Uses whichever alert dialog opened last, so it must follow the menu call that opened the
        // URL dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_url)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted, so toasts and started activities can be checked
        // straight after.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void libraryUiOpensASubListAndStepsBackToTheMainList() throws Exception
    {
        // LibraryUI opens on the audio sub-list; the main list holds Audio, Video and Playlists.
        ActivityController<LibraryUI> controller = Robolectric.buildActivity(LibraryUI.class).setup();
        LibraryUI library = controller.get();
        ListView rows = library.getListView();
        assertEquals(Arrays.asList("All Tracks", "Artists", "Albums", "Genres"), Host.rows(rows));

        // Row 1, Artists, opens a TrackListUI on list 1 named Artists.
        Host.tap(rows, 1);
        Intent open = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals(TrackListUI.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("PlayListId", -1));
        assertEquals("Artists", open.getStringExtra("PlayListName"));

        // A track picked in the list starts the player with its list.
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        Host.tap(tracks.getListView(), 1);
        // The library starts the player itself with the returned choice, here row 1 of list 1,
        // Blue Hour.
        Shadows.shadowOf(library).receiveResult(open, 999, Shadows.shadowOf(tracks).getResultIntent());
        Intent player = Shadows.shadowOf(library).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("PlayListId", -1));
        assertEquals("Blue Hour", player.getCharSequenceExtra("TrackTitle").toString());

        // Back on a sub-list steps to the main list instead of closing the screen.
        library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("Audio", "Video", "Playlists"), Host.rows(rows));

        // The screen keeps the keyguard off while it is open, not after it is closed.
        KeyguardManager keyguard = (KeyguardManager) library.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard lock reads as disabled while the screen lives and enabled again after
        // destroy.
        assertFalse(Shadows.shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        controller.destroy();
        assertTrue(Shadows.shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }
}
