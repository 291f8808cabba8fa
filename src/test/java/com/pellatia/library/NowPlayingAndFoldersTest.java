/*
 * Tests the now-playing queue and the folder view against the engine. Helpers read engine state
 * directly: id maps a title-order position in list 0 to a track id, queue reads every id of list
 * 12 and current reads the playing index. nowPlaying activates the source list, stores the playing
 * track's id in lptTrackId and opens NowPlayingUI on list 12. Tests drag, fling or tap its rows,
 * then compare queue() with ids(...) and check the result intent. The folder tests open
 * FolderViewUI and read the lists and folder index it leaves behind.
 */
package com.pellatia.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The now-playing queue (NowPlayingUI) and the folder view (FolderViewUI).
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingAndFoldersTest
{
    // The library's tracks in title order (list 0)
    private static final int BLUE = 0, HIGHWAY = 1, LATE = 2, NIGHT = 3, PAPER = 4, PLAIN = 5;

    /**
     * One engine wrapper for all helpers; its calls read the library Host installed in start().
     */
    private final CCommandFramework engine = new CCommandFramework();
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception
    {
        Host.newProcess();
        Host.installMedia();
        Host.startLauncher();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Asks list 0 for one track starting at the given position, so the result is the id of the
     * track at that place in title order; the second output array is discarded.
     */
    private int id(int titleIndex)
    {
        int[] ids = new int[1];
        engine.Pellatia_Command_GetTrackList(0, "All Tracks", titleIndex, 1, ids, new int[1]);
        return ids[0];
    }

    private int[] ids(int... titleIndexes)
    {
        int[] ids = new int[titleIndexes.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = id(titleIndexes[i]);
        return ids;
    }

    /**
     * Reads the count first and sizes both arrays to it, so an empty queue gives an empty array.
     */
    private int[] queue()
    {
        int n = engine.Pellatia_Command_GetTrackCount(12, "");
        int[] ids = new int[n];
        engine.Pellatia_Command_GetTrackList(12, "", 0, n, ids, new int[n]);
        return ids;
    }

    /**
     * The one-element array receives the index of the playing track within the queue, the number
     * the drag and fling tests compare.
     */
    private int current()
    {
        int[] index = new int[1];
        engine.Pellatia_Command_GetTrackInfo(0, 9, index);
        return index[0];
    }

    /**
     * All tracks playing from the given track on, as the player leaves the engine and the last-played
     * track once it is past its gate (the player itself stops at the licence gate here).
     */
    private NowPlayingUI nowPlaying(int listId, String name, int playing)
    {
        // Only list 0 is activated here; the favourite-list test activates its own list before
        // calling.
        if (listId == 0)
            engine.Pellatia_Command_SetActivePlayList(0, name, playing);
        // Stores the playing track's id, not its position, under lptTrackId.
        prefs.edit().putInt("lptTrackId", id(playing)).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NowPlayingUI.class);
        intent.putExtra("PlayListName", name);
        // PlayListId 12 is the queue that queue() reads; ActualPlaylistId names the list it came
        // from.
        intent.putExtra("PlayListId", 12);
        intent.putExtra("ActualPlaylistId", listId);
        intent.putExtra("IndexNo", playing);
        return Robolectric.buildActivity(NowPlayingUI.class, intent).setup().get();
    }

    @Test
    public void queueShowsThePlayingTrackAndATapPlaysAnother() throws Exception
    {
        NowPlayingUI queue = nowPlaying(0, "All Tracks", LATE);
        ListView rows = queue.getListView();
        assertEquals(Arrays.asList("Blue Hour 00:02", "Highway Song 00:03", "Late Train 00:05", "Night Drive 00:04",
                "Paper Boats 00:03", "plain 00:02"), Host.rows(rows));
        // The playing row's title is drawn in ThemeBlue; Host.show renders the row so its text
        // colour can be read.
        assertEquals(queue.getResources().getColor(R.color.ThemeBlue),
                ((TextView) Host.show(rows, LATE).findViewById(R.id.iTitle)).getCurrentTextColor());

        Host.tap(rows, PAPER);
        assertEquals(999, Shadows.shadowOf(queue).getResultCode());
        Intent result = Shadows.shadowOf(queue).getResultIntent();
        assertEquals("com.pellatia.playerui.PlayerUI", result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("PlayListId", -1));
        assertEquals(5, result.getIntExtra("CallFromNotification", -1));
        // IndexNo is the tapped row's position, here 4 for Paper Boats.
        assertEquals(PAPER, result.getIntExtra("IndexNo", -1));
        assertEquals("Paper Boats", result.getCharSequenceExtra("TrackTitle").toString());
    }

    @Test
    public void descendingQueueIsReversedExceptForAFavouriteList() throws Exception
    {
        // Descending order reverses the rows, so displayed row 0 is plain and maps back to index
        // 5.
        prefs.edit().putInt("prefKeySortOrder", 1).commit();
        NowPlayingUI queue = nowPlaying(0, "All Tracks", LATE);
        ListView rows = queue.getListView();
        assertEquals("plain 00:02", Host.rows(rows).get(0));
        Host.tap(rows, 0);
        assertEquals(PLAIN, Shadows.shadowOf(queue).getResultIntent().getIntExtra("IndexNo", -1));

        int[] road = ids(NIGHT, BLUE);
        // A custom list 13 holding Night Drive then Blue Hour; its rows keep that order under the
        // descending setting and row 1 maps to index 1.
        engine.Pellatia_Command_CreateCustomPlayList(13, "100% Road", road, 2, 0);
        engine.Pellatia_Command_SetActivePlayList(13, "100% Road", 0);
        NowPlayingUI favourite = nowPlaying(13, "100% Road", NIGHT);
        assertEquals("Now Playing: 100% Road (2 Songs)", favourite.getTitle().toString());
        assertEquals(Arrays.asList("Night Drive 00:04", "Blue Hour 00:02"), Host.rows(favourite.getListView()));
        Host.tap(favourite.getListView(), 1);
        assertEquals(1, Shadows.shadowOf(favourite).getResultIntent().getIntExtra("IndexNo", -1));
    }

    @Test
    public void dragReordersTheQueueAndTheIndexFollowsThePlayingTrack() throws Exception
    {
        NowPlayingUI queue = nowPlaying(0, "All Tracks", BLUE);
        // With Blue Hour playing at 0, dragging row 0 to 3 moves it to position 3, so the playing
        // index becomes 3.
        Host.drag((TouchListView) queue.getListView(), 0, 3);
        assertArrayEquals(ids(HIGHWAY, LATE, NIGHT, BLUE, PAPER, PLAIN), queue());
        assertEquals(3, current());
        assertEquals("Highway Song 00:03", Host.rows(queue.getListView()).get(0));

        // A track moved past the playing one moves the index back.
        Host.drag((TouchListView) queue.getListView(), 0, 3);
        assertArrayEquals(ids(LATE, NIGHT, BLUE, HIGHWAY, PAPER, PLAIN), queue());
        assertEquals(2, current());
    }

    @Test
    public void flingRemovesATrackButNotThePlayingOne() throws Exception
    {
        NowPlayingUI queue = nowPlaying(0, "All Tracks", HIGHWAY);
        // Highway Song plays at 1; removing Blue Hour at 0 shifts it to 0, and removing row 2
        // (Night Drive) after it leaves the index at 0.
        Host.fling((TouchListView) queue.getListView(), 0);
        assertArrayEquals(ids(HIGHWAY, LATE, NIGHT, PAPER, PLAIN), queue());
        assertEquals(0, current());
        Host.fling((TouchListView) queue.getListView(), 2);
        assertArrayEquals(ids(HIGHWAY, LATE, PAPER, PLAIN), queue());
        assertEquals(0, current());
        assertEquals(4, queue.getListView().getAdapter().getCount());

        // Row 0 is now the playing track, so the fling is refused with a warning toast and the
        // queue is unchanged.
        Host.fling((TouchListView) queue.getListView(), 0);
        assertEquals(queue.getString(R.string.strWarningDelete), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(ids(HIGHWAY, LATE, PAPER, PLAIN), queue());
    }

    @Test
    public void foldersListTheirTracksAndOpen() throws Exception
    {
        FolderViewUI folders = Robolectric.buildActivity(FolderViewUI.class).setup().get();
        ListView rows = folders.getListView();
        assertEquals(3, rows.getAdapter().getCount());
        // Each row is "name(count)" on the first line and a folder path ending in /Music on the
        // second.
        String[] names = { "jazz(2)", "misc(2)", "rock(2)" };
        for (int i = 0; i < 3; i++)
        {
            String[] lines = Host.rows(rows).get(i).split("\n");
            assertEquals(names[i], lines[0]);
            assertTrue(lines[1], lines[1].endsWith("/Music"));
        }

        // Row 2, rock, opens its tracks in list 19 named after the folder.
        Host.tap(rows, 2);
        Intent open = Shadows.shadowOf(folders).getNextStartedActivity();
        assertEquals(TrackListUI.class.getName(), open.getComponent().getClassName());
        assertEquals(19, open.getIntExtra("PlayListId", -1));
        assertEquals("rock", open.getStringExtra("PlayListName"));
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, open).setup().get();
        assertEquals(Arrays.asList("Highway Song 00:03", "Night Drive 00:04"), Host.rows(tracks.getListView()));

        // Back without a choice: the folder's list goes again.
        Shadows.shadowOf(folders).receiveResult(open, 0, null);
        // Back with result 0 and no data empties list 19 again.
        assertEquals(0, engine.Pellatia_Command_GetTrackCount(19, "rock"));
    }

    @Test
    public void playAFolderFromItsFirstOrInDescendingOrderItsLastTrack() throws Exception
    {
        FolderViewUI folders = Robolectric.buildActivity(FolderViewUI.class).setup().get();
        ListView rows = folders.getListView();
        // Play All on jazz finishes the folder view with code 999 and starts at index 0, Blue
        // Hour.
        Host.longPress(rows, 0);
        Host.click(folders, folders.getString(R.string.strQAPlayAll));

        assertTrue(folders.isFinishing());
        assertEquals(999, Shadows.shadowOf(folders).getResultCode());
        Intent player = Shadows.shadowOf(folders).getResultIntent();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(19, player.getIntExtra("PlayListId", -1));
        assertEquals("jazz", player.getStringExtra("PlayListName"));
        assertEquals("Blue Hour", player.getStringExtra("TrackTitle"));
        assertEquals(0, player.getIntExtra("IndexNo", -1));
        assertEquals(2, engine.Pellatia_Command_GetTrackCount(19, "jazz"));

        // In descending order Play All on misc starts from its last track, plain, at index 1 of
        // its two tracks.
        prefs.edit().putInt("prefKeySortOrder", 1).commit();
        FolderViewUI again = Robolectric.buildActivity(FolderViewUI.class).setup().get();
        rows = again.getListView();
        Host.longPress(rows, 1);
        Host.click(again, again.getString(R.string.strQAPlayAll));
        player = Shadows.shadowOf(again).getResultIntent();
        assertEquals("misc", player.getStringExtra("PlayListName"));
        assertEquals("plain", player.getStringExtra("TrackTitle"));
        assertEquals(1, player.getIntExtra("IndexNo", -1));

        // The folder is recorded (the player keeps it as prefFolderPosition): its next folder is the one after it.
        assertEquals(1, FolderViewUI.getCurrentFolderIndex());
        assertEquals("rock", FolderViewUI.getNextFolderName(prefs));
        assertEquals(2, engine.Pellatia_Command_GetTrackCount(19, "rock"));
    }
}
