/*
 * Tests BookmarkUI on a fresh engine. Setup installs the test media, scans it, finds Late Train's
 * id, and adds bookmarks at 1250 and 3500 ms. open starts the activity with that track id and a
 * bm_mode; the tests use 0 to pick a bookmark, and 1 for a list with check boxes, a Check all row
 * and a remove button. Rows are read from the ListView's child views, so only laid-out rows are
 * seen. Outcomes are checked through the shadow's result code and intent, and through the
 * bookmarks the engine still stores.
 */
package com.pellatia.playerui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * BookmarkUI, the player's bookmark list, opened as PlayerUI.openBookmarks opens it (menu commands
 * 18 and 19; PlayerUI itself stays behind the licence gate, see PlayerGateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest
{
    private Application app;
    private CCommandFramework engine;
    private int lateTrain;

    @Before
    public void libraryWithTwoBookmarks() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Host.installMedia();
        engine = AudioService.initFramework(app);
        AudioService.scanDrive(app);
        CTrackInfo info = new CTrackInfo();
        // The loop stops at the first id for which GetTrackInfo returns non-zero, so a track past
        // a gap in the ids would not be found.
        for (int id = 1; engine.Pellatia_Command_GetTrackInfo(id, info) == 0; id++)
            if (info.m_sTitle.equals("Late Train"))
                lateTrain = id;
        // What the player's "Add bookmark" (PlayerUI.onResult 17) hands the engine.
        engine.Pellatia_Command_AddAudioBookmark(lateTrain, 1250);
        engine.Pellatia_Command_AddAudioBookmark(lateTrain, 3500);
    }

    private BookmarkUI open(int mode)
    {
        Intent intent = new Intent();
        intent.setClassName(app.getString(R.string.strPackageName), "com.pellatia.playerui.BookmarkUI");
        intent.putExtra("track_id", lateTrain);
        intent.putExtra("bm_mode", mode);
        BookmarkUI ui = Robolectric.buildActivity(BookmarkUI.class, intent).setup().get();
        // Idling the main looper lets work posted during setup fill the list before any rows are
        // read.
        ShadowLooper.idleMainLooper();
        return ui;
    }

    private static String[] rows(BookmarkUI ui)
    {
        ListView list = ui.getListView();
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.favadd_title)).getText().toString();
        return rows;
    }

    private static boolean checked(BookmarkUI ui, int row)
    {
        // The index counts visible child views, not adapter positions, which differ once the list
        // scrolls.
        return ((CheckBox) ui.getListView().getChildAt(row).findViewById(R.id.favadd_checkbox)).isChecked();
    }

    private static void click(BookmarkUI ui, int row)
    {
        // The shadow's performItemClick clicks an adapter position.
        shadowOf(ui.getListView()).performItemClick(row);
        ShadowLooper.idleMainLooper();
    }

    private void remove(BookmarkUI ui)
    {
        ui.findViewById(R.id.favadd_main_add).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int bookmarkCount()
    {
        int[] count = new int[1];
        engine.Pellatia_Command_GetAudioBookmarks(lateTrain, count);
        return count[0];
    }

    @Test
    public void theListShowsTheTrackBookmarksAndReturnsThePickedOne()
    {
        BookmarkUI ui = open(0);
        assertArrayEquals(new String[] { "00:01:250", "00:03:500" }, rows(ui));

        click(ui, 1);

        assertTrue(ui.isFinishing());
        assertEquals(1001, shadowOf(ui).getResultCode());
        // The returned name joins the bookmark's milliseconds and the track title with an
        // underscore, giving 3500_Late Train for the second row.
        assertEquals("3500_Late Train", shadowOf(ui).getResultIntent().getStringExtra("BookmarkName"));
        assertEquals(lateTrain, shadowOf(ui).getResultIntent().getIntExtra("lptTrackId", -1));
    }

    @Test
    public void removeDeletesTheCheckedBookmark()
    {
        BookmarkUI ui = open(1);
        assertArrayEquals(new String[] { app.getString(R.string.strCheckAll), "00:01:250", "00:03:500" }, rows(ui));

        // In mode 1, row 0 is Check all, so row 1 is the 1250 ms bookmark. After removing it, only
        // 3500_Late Train is left.
        click(ui, 1);
        remove(ui);

        assertEquals(1003, shadowOf(ui).getResultCode());
        assertArrayEquals(new String[] { "3500_Late Train" }, engine.Pellatia_Command_GetAudioBookmarks(lateTrain, new int[1]));
    }

    @Test
    public void checkingTheFirstRowShownWithCheckAllScrolledAwayKeepsItChecked()
    {
        // Twenty more bookmarks, at 5000 through 24000 ms, make the list long enough to scroll.
        for (int ms = 5000; ms < 25000; ms += 1000)
            engine.Pellatia_Command_AddAudioBookmark(lateTrain, ms);
        BookmarkUI ui = open(1);
        ListView list = ui.getListView();
        list.setSelection(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        // The first visible child is clicked with its adapter position, which is past 0, so Check
        // all is off screen. The check box of child 0 and checkedStates at that position must both
        // be set.
        list.performItemClick(list.getChildAt(0), first, first);
        ShadowLooper.idleMainLooper();
        assertTrue(checked(ui, 0) && BookmarkUI.checkedStates.get(first));
    }

    @Test
    public void checkAllAndTheRemoveResults()
    {
        BookmarkUI ui = open(1);
        click(ui, 1);
        click(ui, 2);
        assertTrue(checked(ui, 0));            // every bookmark checked checks "Check all"
        click(ui, 0);                          // and "Check all" unchecks them all
        assertTrue(!checked(ui, 1) && !checked(ui, 2));
        // Removing with nothing checked leaves both bookmarks and gives result 1005. Removing with
        // all checked gives 1004 and leaves none.
        remove(ui);
        assertEquals(1005, shadowOf(ui).getResultCode());
        assertEquals(2, bookmarkCount());

        ui = open(1);
        click(ui, 0);
        assertTrue(checked(ui, 1) && checked(ui, 2));
        remove(ui);
        assertEquals(1004, shadowOf(ui).getResultCode());
        assertEquals(0, bookmarkCount());

        ui = open(0);                          // no bookmarks left: the list closes at once
        assertTrue(ui.isFinishing());
        assertEquals(1002, shadowOf(ui).getResultCode());
    }
}
