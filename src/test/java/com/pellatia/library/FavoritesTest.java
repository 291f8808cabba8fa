/*
 * Robolectric tests of the favourite lists. Each one starts from Host.newProcess,
 * Host.installMedia and a started launcher. Lists are written and read directly through the
 * CCommandFramework engine under list id 13. Track ids are looked up by position in title order in
 * list 0, All Tracks. The screens are driven through menus, taps, long presses, drags, flings and
 * dialogs, and each test checks both the rows shown and the engine's list contents.
 */
package com.pellatia.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The favourite lists: the Playlists tab (FavoriteUI), a list's tracks (FavoriteTrackListUI), the
 * track picker (FavoriteAddUI) and adding from a browse screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
    // The library's tracks in title order (list 0)
    private static final int BLUE = 0, HIGHWAY = 1, LATE = 2, NIGHT = 3, PAPER = 4, PLAIN = 5;

    /**
     * The tabbed launcher whose tabs the tests switch and start.
     */
    private TabbedLibraryUI launcher;
    /**
     * Engine handle used to create and read lists directly, without going through any screen.
     */
    private final CCommandFramework engine = new CCommandFramework();

    @Before
    public void start() throws Exception
    {
        Host.newProcess();
        Host.installMedia();
        launcher = Host.startLauncher();
    }

    private int id(int titleIndex)
    {
        int[] ids = new int[1];
        // Reads the one entry at the given position of All Tracks to get that track's id.
        engine.Pellatia_Command_GetTrackList(0, "All Tracks", titleIndex, 1, ids, new int[1]);
        return ids[0];
    }

    /** A favourite list left by an earlier session. */
    private void saved(String name, int... titleIndexes)
    {
        engine.Pellatia_Command_CreateCustomPlayList(13, name, ids(titleIndexes), titleIndexes.length, 0);
    }

    private int[] contents(String name)
    {
        // A negative count means the engine has no list of that name. The null result lets tests
        // assert that a list was renamed away or deleted.
        int n = engine.Pellatia_Command_GetTrackCount(13, name);
        if (n < 0)
            return null;
        int[] ids = new int[n];
        // Reads all n ids from the start of the list, in list order.
        engine.Pellatia_Command_GetTrackList(13, name, 0, n, ids, new int[n]);
        return ids;
    }

    private int[] ids(int... titleIndexes)
    {
        int[] ids = new int[titleIndexes.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = id(titleIndexes[i]);
        return ids;
    }

    private FavoriteUI playlistsTab() throws Exception
    {
        // Tab 1 holds FavoriteUI, which Host.startTab returns once started.
        launcher.getTabHost().setCurrentTab(1);
        return (FavoriteUI) Host.startTab(launcher);
    }

    private static FavoriteTrackListUI openList(String name)
    {
        Intent intent = new Intent();
        // Opens a list screen the way the tab does, with the list name and id 13 as extras.
        intent.setClassName("com.pellatia.ap.lite", FavoriteTrackListUI.class.getName());
        intent.putExtra("PlayListName", name);
        intent.putExtra("PlayListId", 13);
        return Robolectric.buildActivity(FavoriteTrackListUI.class, intent).setup().get();
    }

    private static void menu(Activity screen, int item)
    {
        // Sends the menu key, then clicks the menu item by its text.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Host.click(screen, screen.getString(item));
    }

    private static void enter(String text)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without text, the pre-filled name is confirmed as it is.
        if (text != null)
            ((EditText) dialog.findViewById(R.id.edt_url)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String prefill()
    {
        return ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_url)).getText().toString();
    }

    @Test
    public void menuCreatesANamedListWithThePickedTracks() throws Exception
    {
        FavoriteUI playlists = playlistsTab();
        menu(playlists, R.string.menuAddToFav);
        // The name field holds a generated name before anything is typed.
        assertEquals("Favorite_List_0", prefill());
        enter("Road");
        // Confirming the name starts the track picker.
        Intent pick = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals(FavoriteAddUI.class.getName(), pick.getComponent().getClassName());

        FavoriteAddUI picker = Robolectric.buildActivity(FavoriteAddUI.class, pick).setup().get();
        // The picker lists a Check all row first and then the tracks in title order, hence the 1 +
        // offset in the taps.
        assertEquals(Arrays.asList("Check all", "Blue Hour", "Highway Song", "Late Train", "Night Drive", "Paper Boats", "plain"),
                Host.rows(picker.getListView()));
        Host.tap(picker.getListView(), 1 + BLUE);
        Host.tap(picker.getListView(), 1 + LATE);
        picker.findViewById(R.id.favadd_main_add).performClick();
        // Adding sets result code 1000 on the picker.
        assertEquals(1000, Shadows.shadowOf(picker).getResultCode());

        // The result is handed back by hand, since the picker ran as its own activity. The tab
        // then creates the list and opens it.
        Shadows.shadowOf(playlists).receiveResult(pick, 1000, Shadows.shadowOf(picker).getResultIntent());
        assertArrayEquals(ids(BLUE, LATE), contents("Road"));
        Intent open = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals(FavoriteTrackListUI.class.getName(), open.getComponent().getClassName());
        assertEquals("Road", open.getStringExtra("PlayListName"));
        // The first two rows are the recent rows, so the first user list is row 2, with its track
        // count.
        assertEquals("Road\n2 Songs", Host.rows(playlists.getListView()).get(2));
    }

    @Test
    public void takenOrEmptyNamesAndEmptyPicksAreRefused() throws Exception
    {
        saved("Road", BLUE);
        FavoriteUI playlists = playlistsTab();
        menu(playlists, R.string.menuAddToFav);
        assertEquals("Favorite_List_0", prefill());
        // Names are compared without regard to case, so ROAD clashes with Road.
        enter("ROAD");
        assertEquals(playlists.getString(R.string.strWarningPlaylistAlreadyExist), ShadowToast.getTextOfLatestToast());
        menu(playlists, R.string.menuAddToFav);
        // A name of blanks counts as empty.
        enter("  ");
        assertEquals(playlists.getString(R.string.strWarningNoTextEntered), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts the picker.
        assertNull(Shadows.shadowOf(playlists).getNextStartedActivity());

        menu(playlists, R.string.menuAddToFav);
        enter("Night");
        Intent pick = Shadows.shadowOf(playlists).getNextStartedActivity();
        FavoriteAddUI picker = Robolectric.buildActivity(FavoriteAddUI.class, pick).setup().get();
        // Adding with nothing ticked warns and leaves the result cancelled.
        picker.findViewById(R.id.favadd_main_add).performClick();
        assertEquals(picker.getString(R.string.strWarningNoTrackSelected), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());

        // "Check all" ticks every track.
        Host.tap(picker.getListView(), 0);
        picker.findViewById(R.id.favadd_main_add).performClick();
        // All six library tracks are counted in the result.
        assertEquals(6, Shadows.shadowOf(picker).getResultIntent().getIntExtra("FavTrackCount", 0));
    }

    @Test
    public void gridAddsAnAlbumToANewListThenToTheExistingOne() throws Exception
    {
        Audio grid = (Audio) Host.startTab(launcher);
        GridView cells = (GridView) grid.findViewById(R.id.audio_grid);
        // The grid's adapter arrives later, so the test waits for it.
        Host.waitFor(() -> cells.getAdapter() != null);
        // Long press on cell 0, add to favourites, then item 0 of the choice, which leads to a new
        // list.
        Host.longPress(cells, 0);
        Host.click(grid, grid.getString(R.string.strQAAddToFav));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Favorite_List_0", prefill());
        enter(null);
        assertEquals("List Favorite_List_0 created with the tracks.", ShadowToast.getTextOfLatestToast());
        // Cell 0's album holds Highway Song and Night Drive.
        assertArrayEquals(ids(HIGHWAY, NIGHT), contents("Favorite_List_0"));

        Host.longPress(cells, 3);
        Host.click(grid, grid.getString(R.string.strQAAddToFav));
        // Item 1 is the list that was just created.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Adding to an existing list reports through a toast that may arrive later, so the test
        // waits for it.
        waitForToast("Tracks added to Favorite_List_0.");
        assertArrayEquals(ids(HIGHWAY, NIGHT, PAPER), contents("Favorite_List_0"));

        // Tracks already in the list are not added twice.
        Host.longPress(cells, 0);
        Host.click(grid, grid.getString(R.string.strQAAddToFav));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForToast("Already in Favorite_List_0.");
        assertArrayEquals(ids(HIGHWAY, NIGHT, PAPER), contents("Favorite_List_0"));
    }

    private static void waitForToast(String text) throws InterruptedException
    {
        // Polls until the latest toast has the expected text.
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void renameKeepsTheTracksUnderTheNewName() throws Exception
    {
        saved("Road", BLUE, LATE);
        saved("Other", PLAIN);
        FavoriteTrackListUI list = openList("Road");
        menu(list, R.string.menuEditListName);
        assertEquals("Road", prefill());
        enter("Drive");
        // The title carries the new name and the track count.
        assertEquals("Drive (2 Songs)", list.getTitle().toString());
        assertArrayEquals(ids(BLUE, LATE), contents("Drive"));
        // The old name no longer exists in the engine.
        assertNull(contents("Road"));

        // A name in use, in any case, or the same name changes nothing.
        menu(list, R.string.menuEditListName);
        enter("other");
        // A name used by another list, in any case, gets one warning.
        assertEquals(list.getString(R.string.strWarningRenameNotDone2), ShadowToast.getTextOfLatestToast());
        menu(list, R.string.menuEditListName);
        // The list's own name in another case gets a different warning.
        enter("DRIVE");
        assertEquals(list.getString(R.string.strWarningRenameNotDone), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(ids(BLUE, LATE), contents("Drive"));

        // The list that is playing keeps its name.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putInt("PlayListId", 13).putString("PlayListName", "drive").commit();
        // The stored playing list has id 13 and the name drive, which matches Drive without regard
        // to case, so the rename is refused before its dialog opens.
        menu(list, R.string.menuEditListName);
        assertEquals("Drive is playing and cannot be renamed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuAndLongPressDeleteLists() throws Exception
    {
        FavoriteUI playlists = playlistsTab();
        // With no lists, the delete menu only warns.
        menu(playlists, R.string.menuDelFmFav);
        assertEquals(playlists.getString(R.string.strWarningNoPlaylist), ShadowToast.getTextOfLatestToast());

        saved("Alpha", BLUE);
        saved("Beta", LATE);
        saved("Gamma", PLAIN);
        // onResume reads the lists again after they were created behind the screen.
        playlists.onResume();
        menu(playlists, R.string.menuDelFmFav);
        // Ticks item 1, which is Beta in name order, then confirms.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(contents("Beta"));

        // With Beta gone, row 3 is Gamma: rows 0 and 1 are recent rows and row 2 is Alpha.
        Host.longPress(playlists.getListView(), 3);
        Host.click(playlists, playlists.getString(R.string.strQARemoveFavList));
        assertNull(contents("Gamma"));
        // The two recent rows plus Alpha remain.
        assertEquals(3, playlists.getListView().getAdapter().getCount());
        assertEquals("Alpha\n1 Song", Host.rows(playlists.getListView()).get(2));
    }

    @Test
    public void listNamesFollowTheSortOrder() throws Exception
    {
        saved("Beta", BLUE);
        // The lists are saved out of order to show that the tab sorts them.
        saved("Alpha", BLUE);
        saved("Gamma", BLUE);
        FavoriteUI playlists = playlistsTab();
        assertEquals(Arrays.asList("Alpha\n1 Song", "Beta\n1 Song", "Gamma\n1 Song"),
                Host.rows(playlists.getListView()).subList(2, 5));

        // The order chosen in another screen's Sort menu applies when the tab shows again.
        PreferenceManager.getDefaultSharedPreferences(playlists).edit().putInt("prefKeySortOrder", 1).commit();
        playlists.onResume();
        // Sort order 1 lists the names in reverse.
        assertEquals(Arrays.asList("Gamma\n1 Song", "Beta\n1 Song", "Alpha\n1 Song"),
                Host.rows(playlists.getListView()).subList(2, 5));
    }

    @Test
    public void recentRowsOpenTheirTracksAndAnEmptyOneCloses() throws Exception
    {
        FavoriteUI playlists = playlistsTab();
        // Row 0 starts a track list with id 6 holding all six tracks, in the order shown below.
        Host.tap(playlists.getListView(), 0);
        Intent added = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals(6, added.getIntExtra("PlayListId", -1));
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, added).setup().get();
        assertEquals(Arrays.asList("Night Drive 00:04", "Highway Song 00:03", "plain 00:02", "Paper Boats 00:03",
                "Late Train 00:05", "Blue Hour 00:02"), Host.rows(tracks.getListView()));

        // Row 1 has id 7 and no tracks, so its screen finishes at once with result code -555 and a
        // toast.
        Host.tap(playlists.getListView(), 1);
        Intent played = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals(7, played.getIntExtra("PlayListId", -1));
        TrackListUI none = Robolectric.buildActivity(TrackListUI.class, played).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(-555, Shadows.shadowOf(none).getResultCode());
        assertEquals("Recently played has no tracks.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playAllOfAListStartsThePlayerAndAnEmptyListDoesNot() throws Exception
    {
        saved("Road", LATE, BLUE);
        FavoriteUI playlists = playlistsTab();
        // Play all on row 1, the empty recent list, only shows a toast and starts nothing.
        Host.longPress(playlists.getListView(), 1);
        Host.click(playlists, playlists.getString(R.string.strQAPlayAll));
        assertEquals("Recently played has no tracks.", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(playlists).getNextStartedActivity());

        // On row 2, Play all starts the player at index 0 with Road's first track, Late Train, so
        // the saved order is kept.
        Host.longPress(playlists.getListView(), 2);
        Host.click(playlists, playlists.getString(R.string.strQAPlayAll));
        Intent player = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(13, player.getIntExtra("PlayListId", -1));
        assertEquals("Road", player.getStringExtra("PlayListName"));
        assertEquals("Late Train", player.getStringExtra("TrackTitle"));
        assertEquals(0, player.getIntExtra("IndexNo", -1));
    }

    @Test
    public void listTrackTapGoesToThePlayerThroughTheTab() throws Exception
    {
        saved("Road", LATE, BLUE);
        FavoriteUI playlists = playlistsTab();
        // Tapping a list row opens its tracks.
        Host.tap(playlists.getListView(), 2);
        Intent open = Shadows.shadowOf(playlists).getNextStartedActivity();
        FavoriteTrackListUI list = Robolectric.buildActivity(FavoriteTrackListUI.class, open).setup().get();
        assertEquals(Arrays.asList("Late Train 00:05", "Blue Hour 00:02"), Host.rows(list.getListView()));
        // Tapping a track does not start the player itself. It returns result code 999 with the
        // list and the index to play.
        Host.tap(list.getListView(), 1);

        assertEquals(999, Shadows.shadowOf(list).getResultCode());
        Intent result = Shadows.shadowOf(list).getResultIntent();
        assertEquals(13, result.getIntExtra("PlayListId", -1));
        assertEquals("Road", result.getStringExtra("PlayListName"));
        assertEquals(1, result.getIntExtra("IndexNo", -1));
        assertEquals("Blue Hour", result.getCharSequenceExtra("TrackTitle").toString());
        // Passing that result back makes the tab start the player at index 1.
        Shadows.shadowOf(playlists).receiveResult(open, 999, result);
        Intent player = Shadows.shadowOf(playlists).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("IndexNo", -1));
    }

    /**
     * The host's media provider (authority "media") as a device has it: two system playlists whose
     * members are files of the installed media, and one file that is not on the storage.
     */
    public static class MediaProvider extends ContentProvider
    {
        /**
         * Members of system playlists 1 and 2. A members query picks its row from the path segment
         * at index 3, minus 1, so playlist ids start at 1.
         */
        private static final String[][] MEMBERS = {
                { "jazz/02-late.wav", "rock/02-night.flac", "gone/lost.mp3" }, { "jazz/01-blue.ogg" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            MatrixCursor c = new MatrixCursor(projection);
            // Any query whose last segment is not members is answered with the two playlists as id
            // and name rows.
            if (!uri.getLastPathSegment().equals("members"))
            {
                c.addRow(new Object[] { 1, "Evening" });
                c.addRow(new Object[] { 2, "Morning" });
                return c;
            }
            // Member paths are built under Music on external storage. gone/lost.mp3 is not a
            // library track, and the import drops it.
            File music = new File(Environment.getExternalStorageDirectory(), "Music");
            // Each member row has one value, so the query's projection must name exactly one
            // column for MatrixCursor to accept it.
            for (String path : MEMBERS[Integer.parseInt(uri.getPathSegments().get(3)) - 1])
                c.addRow(new Object[] { new File(music, path).getPath() });
            return c;
        }

        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void importBringsTheSystemPlaylistsWithTheirLibraryTracks() throws Exception
    {
        // Registers the provider under the media authority for this test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        FavoriteUI playlists = playlistsTab();
        menu(playlists, R.string.menuImportFav);
        // Evening ends up with two tracks because the missing file is dropped, and Morning gets
        // Blue Hour.
        assertEquals(playlists.getString(R.string.strImportResult), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Evening\n2 Songs", "Morning\n1 Song"), Host.rows(playlists.getListView()).subList(2, 4));
        assertArrayEquals(ids(LATE, NIGHT), contents("Evening"));
        assertArrayEquals(ids(BLUE), contents("Morning"));
    }

    @Test
    public void modifyListReplacesTheTracksWithThePickedOnes() throws Exception
    {
        saved("Road", BLUE, LATE);
        FavoriteTrackListUI list = openList("Road");
        menu(list, R.string.menuModifyList);
        Intent pick = Shadows.shadowOf(list).getNextStartedActivity();
        FavoriteAddUI picker = Robolectric.buildActivity(FavoriteAddUI.class, pick).setup().get();
        // The picker opens with Road's tracks ticked: rows 1 and 3, Blue Hour and Late Train,
        // after the Check all row.
        assertEquals(Arrays.asList(false, true, false, true, false, false, false), FavoriteAddUI.checkedList);

        // Taps toggle rows: Blue Hour is unticked and Highway Song ticked.
        Host.tap(picker.getListView(), 1 + BLUE);
        Host.tap(picker.getListView(), 1 + HIGHWAY);
        picker.findViewById(R.id.favadd_main_add).performClick();
        Shadows.shadowOf(list).receiveResult(pick, 1000, Shadows.shadowOf(picker).getResultIntent());
        // The list is rewritten in title order, Highway Song then Late Train.
        assertArrayEquals(ids(HIGHWAY, LATE), contents("Road"));
        assertEquals(Arrays.asList("Highway Song 00:03", "Late Train 00:05"), Host.rows(list.getListView()));
    }

    @Test
    public void dragMovesATrackInTheList() throws Exception
    {
        saved("Road", BLUE, HIGHWAY, LATE);
        FavoriteTrackListUI list = openList("Road");
        // Dragging row 0 to position 2 moves Blue Hour to the end.
        Host.drag((TouchListView) list.getListView(), 0, 2);
        assertArrayEquals(ids(HIGHWAY, LATE, BLUE), contents("Road"));
        assertEquals(Arrays.asList("Highway Song 00:03", "Late Train 00:05", "Blue Hour 00:02"), Host.rows(list.getListView()));
    }

    @Test
    public void removeByMenuAndByFlingButNotThePlayingTrack() throws Exception
    {
        saved("Road", BLUE, HIGHWAY, LATE, NIGHT);
        FavoriteTrackListUI list = openList("Road");
        Host.longPress(list.getListView(), 1);
        Host.click(list, list.getString(R.string.strQARemFromFav));
        assertArrayEquals(ids(BLUE, LATE, NIGHT), contents("Road"));

        // A fling on row 0 removes Blue Hour.
        Host.fling((TouchListView) list.getListView(), 0);
        assertArrayEquals(ids(LATE, NIGHT), contents("Road"));
        assertEquals(Arrays.asList("Late Train 00:05", "Night Drive 00:04"), Host.rows(list.getListView()));

        // The track last played from this list stays.
        PreferenceManager.getDefaultSharedPreferences(list).edit().putBoolean("LastPlayedTrackInfoPresent", true)
                .putInt("lptTrackId", id(NIGHT)).putString("PlayListName", "Road").commit();
        Host.longPress(list.getListView(), 1);
        Host.click(list, list.getString(R.string.strQARemFromFav));
        // Night Drive is the track last played from Road, so removing it only warns.
        assertEquals(list.getString(R.string.strWarningDelete), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(ids(LATE, NIGHT), contents("Road"));
    }
}
