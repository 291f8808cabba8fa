/*
 * Exercises the library screens' options menu, long-press quick actions, track-details list,
 * favourites picker and name dialog, URL dialog, rescan dialogs, about dialog and rating prompt
 * under Robolectric. Each test starts a new engine process; most then install the sample media,
 * start the launcher, and open the all-tracks list. Tests act only through what the screen shows:
 * tap finds a popup entry by caption, while pick and press click list items and buttons and then
 * idle the main looper so posted work runs. Outcomes are read back from the engine's list
 * commands, shown toasts, and the started activity or result.
 */
package com.pellatia.utils;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.library.TrackListUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The menus, popups, pickers and dialogs: each opens from its entry point on a library screen and
 * hands the command or choice back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusAndDialogsTest
{
    @Before
    public void freshEngine() throws InterruptedException
    {
        Host.newProcess();
    }

    @After
    public void noRescanLeftPending()
    {
        // Cleared so a rescan one test leaves pending cannot carry into the next; the rescan tests
        // assert it is false when they end.
        AudioService.pendingStart = false;
    }

    static TrackListUI openAllTracks() throws Exception
    {
        // Media is installed before the launcher starts, and settle runs before returning so the
        // list rows exist for the row-based helpers.
        Host.installMedia();
        Host.startLauncher();
        Intent intent = new Intent().putExtra("PlayListId", 0).putExtra("PlayListName", "All Tracks");
        TrackListUI ui = Robolectric.buildActivity(TrackListUI.class, intent).setup().get();
        Host.settle();
        return ui;
    }

    static View findText(View v, String text)
    {
        // Depth-first; the first TextView whose whole text equals the caption wins, or null when
        // none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    static List<String> texts(View v, List<String> out)
    {
        // Collects every TextView's text in layout order, so whole menus and action lists can be
        // compared as lists.
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static PopupWindow popup()
    {
        // The latest popup the application has shown, which may already be dismissed; tests check
        // isShowing where that matters.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static boolean key(android.app.Activity a, int code)
    {
        // Returns whether the activity handled the key, which the menu and back tests assert.
        return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Taps the entry with this caption in the popup on screen (the menu or a quick-action list). */
    static void tap(String caption)
    {
        // The caption's parent is the clickable row; the assert names the missing caption when it
        // is not on screen.
        View label = findText(popup().getContentView(), caption);
        assertNotNull(caption, label);
        ((View) label.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void longPress(TrackListUI ui, int row)
    {
        ListView lv = (ListView) ui.findViewById(android.R.id.list);
        // Calls the list's long-click listener directly with the child view at that index, so row
        // must be a child on screen.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
    }

    static String rowTitle(TrackListUI ui, int row)
    {
        ListView lv = (ListView) ui.findViewById(android.R.id.list);
        // Reads the title text of a row currently shown.
        return ((TextView) lv.getChildAt(row).findViewById(R.id.iTitle)).getText().toString();
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog d)
    {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
        {
            Object o = d.getListView().getAdapter().getItem(i);
            // Entries may be MenuEntry objects, whose title is used; any other item is taken by
            // toString.
            out.add(o instanceof MenuEntry ? ((MenuEntry) o).title.toString() : o.toString());
        }
        return out;
    }

    static void pick(AlertDialog d, int position)
    {
        // The shadow's item click reaches the dialog's list listener as a real tap would.
        Shadows.shadowOf(d).clickOnItem(position);
        ShadowLooper.idleMainLooper();
    }

    static void enter(AlertDialog d, String text, int button)
    {
        ((EditText) d.findViewById(R.id.edt_url)).setText(text);
        press(d, button);
    }

    static void press(AlertDialog d, int button)
    {
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String[] listNames()
    {
        int[] n = new int[1];
        // The returned array is compared as the names of the favourite lists.
        return new CCommandFramework().Pellatia_Command_GetFavoriteCount(13, n, null);
    }

    static List<Integer> listTracks(String name)
    {
        CCommandFramework cf = new CCommandFramework();
        List<Integer> ids = new ArrayList<Integer>();
        int[] id = new int[1];
        // Reads the list one entry at a time, so ids come back in the list's stored order.
        for (int i = 0; i < cf.Pellatia_Command_GetTrackCount(13, name); i++)
        {
            cf.Pellatia_Command_GetTrackList(13, name, i, 1, id, new int[1]);
            ids.add(id[0]);
        }
        return ids;
    }

    static int trackAt(int row)
    {
        int[] id = new int[1];
        // The id at a row of the all-tracks list in engine order, which matches the screen under
        // the default sort.
        new CCommandFramework().Pellatia_Command_GetTrackList(0, "All Tracks", row, 1, id, new int[1]);
        return id[0];
    }

    static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException
    {
        // Up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each time; the final
        // check fails with the given message.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    static int toasts(String text)
    {
        int n = 0;
        // Reads each shown toast's text field by reflection and counts exact matches, so a message
        // shown twice counts 2.
        for (android.widget.Toast t : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            if (text.equals(ReflectionHelpers.getField(Shadows.shadowOf(t), "text")))
                n++;
        return n;
    }

    // ---- the options menu ----

    @Test
    public void menuItemGoesBackToTheScreenThatAsked() throws Exception
    {
        // The menu holds exactly these five entries in this order.
        TrackListUI ui = openAllTracks();
        assertTrue(key(ui, KeyEvent.KEYCODE_MENU));
        assertEquals(java.util.Arrays.asList(ui.getString(R.string.menuSort), ui.getString(R.string.menuRescan),
                ui.getString(R.string.menuOpenUrl), ui.getString(R.string.menuPref), ui.getString(R.string.menuAbout)),
                texts(popup().getContentView(), new ArrayList<String>()));

        tap(ui.getString(R.string.menuPref));

        org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(9994, started.requestCode);
        assertEquals("com.pellatia.library.PreferencesUI", started.intent.getComponent().getClassName());
        // The preferences are started for a result with request code 9994 and EnableCodecFlag 1,
        // and the tap closes the menu.
        assertEquals(1, started.intent.getIntExtra("EnableCodecFlag", -1));
        assertFalse(popup().isShowing());
    }

    @Test
    public void menuKeyTogglesBackClosesAndTheShownMenuStaysAsBuilt() throws Exception
    {
        TrackListUI ui = openAllTracks();
        key(ui, KeyEvent.KEYCODE_MENU);
        // A second menu key closes the menu it opened.
        key(ui, KeyEvent.KEYCODE_MENU);
        assertFalse(popup().isShowing());

        key(ui, KeyEvent.KEYCODE_MENU);
        // Back is handled by closing the menu, so it returns true and the screen stays open.
        assertTrue(key(ui, KeyEvent.KEYCODE_BACK));
        assertFalse(popup().isShowing());
        assertFalse(ui.isFinishing());

        key(ui, KeyEvent.KEYCODE_MENU);
        PopupWindow shown = popup();
        // Rebuilding the sort menu while the menu is shown must raise no dialog, must not replace
        // the popup, and must leave its five entries.
        Dialog before = ShadowDialog.getLatestDialog();
        BrowseState menu = ReflectionHelpers.getField(ui, "menu");
        menu.buildSortMenu();
        assertSame("no \"Menu list may not be modified\" error", before, ShadowDialog.getLatestDialog());
        assertSame(shown, popup());
        assertEquals(5, texts(shown.getContentView(), new ArrayList<String>()).size());
    }

    // ---- long-press quick actions ----

    @Test
    public void longPressOffersQuickActionsAndRunsTheTappedOne() throws Exception
    {
        TrackListUI ui = openAllTracks();
        // Row 1 is the second track of the list.
        longPress(ui, 1);
        ViewGroup actions = (ViewGroup) popup().getContentView().findViewById(R.id.tracks);
        assertEquals(java.util.Arrays.asList(ui.getString(R.string.strQAAddToFav), ui.getString(R.string.strQAPlay),
                ui.getString(R.string.menuTrackDetails)), texts(actions, new ArrayList<String>()));

        tap(ui.getString(R.string.strQAPlay));

        // Play returns result 999 with the row's index and finishes, handing the choice back to
        // the caller.
        assertEquals(999, Shadows.shadowOf(ui).getResultCode());
        assertEquals(1, Shadows.shadowOf(ui).getResultIntent().getIntExtra("IndexNo", -1));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void quickActionsOpenBelowTheTopRowAndAreListedOnceOnEachShow() throws Exception
    {
        TrackListUI ui = openAllTracks();
        longPress(ui, 0);
        // Measures the top row's place on screen to check where the popup opened.
        View row = ((ListView) ui.findViewById(android.R.id.list)).getChildAt(0);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // No room above the first row for the three actions, so they open below it.
        assertEquals(at[1] + row.getHeight(), ((WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams()).y);

        // Shown again, it lists each action once.
        ActionPopup actions = ReflectionHelpers.getField(ui, "actionPopup");
        // Dismissed and shown again, the popup must hold its three actions once, not a second copy
        // of each.
        actions.popupWindow.dismiss();
        actions.showAbove();
        assertEquals(3, ((ViewGroup) popup().getContentView().findViewById(R.id.tracks)).getChildCount());
    }

    // ---- track details ----

    @Test
    public void trackDetailsListTheTagsOfTheTrack() throws Exception
    {
        TrackListUI ui = openAllTracks();
        longPress(ui, 0);
        tap(ui.getString(R.string.menuTrackDetails));

        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        // The dialog's title is a custom title view carrying the menu caption.
        assertEquals(ui.getString(R.string.menuTrackDetails),
                ((TextView) Shadows.shadowOf(d).getCustomTitleView()).getText().toString());
        List<String> lines = items(d);
        // The first four tags come in this order; sample rate and channels may be anywhere after
        // them.
        assertEquals("Title: Blue Hour", lines.get(0));
        assertEquals("Artist: Anna Sample", lines.get(1));
        assertEquals("Album: Quiet Rooms", lines.get(2));
        assertEquals("Genre: Jazz", lines.get(3));
        assertTrue(lines.toString(), lines.contains("Sample rate: 44100 Hz"));
        assertTrue(lines.toString(), lines.contains("Channels: 2"));
    }

    @Test
    public void trackDetailsLeaveOutEmptyTagsAndFollowTheReversedOrder() throws Exception
    {
        Host.installMedia();
        // With sort order 1, the first row is the track titled "plain", whose details list no
        // artist or genre line.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("prefKeySortOrder", 1).commit();
        TrackListUI ui = openAllTracks();
        assertEquals("plain", rowTitle(ui, 0));
        longPress(ui, 0);
        tap(ui.getString(R.string.menuTrackDetails));

        List<String> lines = items(dialog());
        assertEquals("Title: plain", lines.get(0));
        for (String line : lines)
            assertFalse(line, line.startsWith("Artist") || line.startsWith("Genre"));
    }

    // ---- the add-to-favourites picker and the name dialog ----

    @Test
    public void addToFavouritesAsANewListNamedInTheDialog() throws Exception
    {
        TrackListUI ui = openAllTracks();
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        AlertDialog picker = dialog();
        // With no favourite lists yet, the picker offers only the new-list entry.
        assertEquals(java.util.Arrays.asList(ui.getString(R.string.strNewFavList)), items(picker));

        pick(picker, 0);
        AlertDialog name = dialog();
        // Choosing the new-list entry opens a second dialog for the name.
        assertNotSame(picker, name);
        // The suggested name is Favorite_List_0 while no list has that name.
        assertEquals("Favorite_List_0", ((EditText) name.findViewById(R.id.edt_url)).getText().toString());
        press(name, DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(new String[] { "Favorite_List_0" }, listNames());
        assertEquals(java.util.Arrays.asList(trackAt(1)), listTracks("Favorite_List_0"));
        // The new list holds only the pressed track, and its creation is reported by exactly one
        // toast.
        assertEquals(1, toasts("List Favorite_List_0 created with the tracks."));
    }

    @Test
    public void addToFavouritesAddsToTheChosenList() throws Exception
    {
        TrackListUI ui = openAllTracks();
        // Road starts with track 0, so adding row 1 appends it after that track.
        new CCommandFramework().Pellatia_Command_CreateCustomPlayList(13, "Road", new int[] { trackAt(0) }, 1, 0);
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        AlertDialog picker = dialog();
        assertEquals(java.util.Arrays.asList(ui.getString(R.string.strNewFavList), "Road"), items(picker));

        pick(picker, 1);

        // The add runs as a task, so the test waits for its toast before reading the list.
        waitFor("the add task reports", () -> toasts("Tracks added to Road.") == 1);
        assertEquals(java.util.Arrays.asList(trackAt(0), trackAt(1)), listTracks("Road"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void favouriteNamesRules() throws Exception
    {
        TrackListUI ui = openAllTracks();
        CCommandFramework cf = new CCommandFramework();
        cf.Pellatia_Command_CreateCustomPlayList(13, "Favorite_List_0", new int[] { trackAt(0) }, 1, 0);
        cf.Pellatia_Command_CreateCustomPlayList(13, "Road", new int[] { trackAt(0) }, 1, 0);

        // A cancelled picker chooses nothing.
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        AlertDialog picker = dialog();
        // Cancelling shows no further dialog, so the latest dialog is still the picker.
        picker.cancel();
        ShadowLooper.idleMainLooper();
        assertSame(picker, dialog());

        // The suggested name is the first one free; an empty name is refused.
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        pick(dialog(), 0);
        // Favorite_List_0 exists, so the first free suggestion is Favorite_List_1.
        assertEquals("Favorite_List_1", ((EditText) dialog().findViewById(R.id.edt_url)).getText().toString());
        // A name of spaces counts as empty: a warning toast, and still only the two lists.
        enter(dialog(), "  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, toasts(ui.getString(R.string.strWarningNoTextEntered)));
        assertEquals(2, listNames().length);

        // A name that exists in another case adds to that list.
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        pick(dialog(), 0);
        // "ROAD" matches Road regardless of case, so no third list appears and the track goes into
        // Road.
        enter(dialog(), "ROAD", DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, listNames().length);
        assertEquals(java.util.Arrays.asList(trackAt(0), trackAt(1)), listTracks("Road"));

        // Separators of the engine's lists are not kept in a name.
        longPress(ui, 1);
        tap(ui.getString(R.string.strQAAddToFav));
        pick(dialog(), 0);
        // The semicolon becomes an underscore, giving a new list named a_b.
        enter(dialog(), "a;b", DialogInterface.BUTTON_POSITIVE);
        assertEquals(java.util.Arrays.asList(trackAt(1)), listTracks("a_b"));
    }

    // ---- the URL dialog ----

    @Test
    public void openUrlHandsTheTypedAddressToTheStreamingPlayer() throws Exception
    {
        TrackListUI ui = openAllTracks();
        // With the decoder option on, the URL is refused, as the next test shows.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ui).edit().putBoolean("prefKeyCodecOption", false).commit();
        key(ui, KeyEvent.KEYCODE_MENU);
        tap(ui.getString(R.string.menuOpenUrl));
        assertEquals("URL:", ((TextView) dialog().findViewById(R.id.txtURL)).getText().toString());

        enter(dialog(), "http://radio.example/live.mp3", DialogInterface.BUTTON_POSITIVE);

        Intent started = Shadows.shadowOf(ui).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.StreamingVideoMediaPlayer", started.getComponent().getClassName());
        // The typed address reaches the streaming player unchanged in the OpenURL extra.
        assertEquals("http://radio.example/live.mp3", started.getStringExtra("OpenURL"));
    }

    @Test
    public void openUrlWithThePellatiaDecoderOnOpensNothing() throws Exception
    {
        TrackListUI ui = openAllTracks();
        key(ui, KeyEvent.KEYCODE_MENU);
        tap(ui.getString(R.string.menuOpenUrl));
        enter(dialog(), "http://radio.example/live.mp3", DialogInterface.BUTTON_POSITIVE);

        assertNull(Shadows.shadowOf(ui).getNextStartedActivity());
        // Refused: nothing is started and the warning toast is shown once.
        assertEquals(1, toasts("Please select decoding mode to system mode from preferences"));
    }

    // ---- the rescan dialog ----

    static java.io.File addTrack(String name) throws Exception
    {
        // Copies an existing WAV under a new name in the misc folder, so a rescan finds one more
        // track.
        java.io.File root = Host.installMedia();
        java.io.File f = new java.io.File(root, "misc/" + name);
        java.nio.file.Files.copy(new java.io.File(root, "jazz/02-late.wav").toPath(), f.toPath());
        return f;
    }

    static void rescan(TrackListUI ui, int mode) throws Exception
    {
        key(ui, KeyEvent.KEYCODE_MENU);
        tap(ui.getString(R.string.menuRescan));
        // Mode 0 is "New media only" and 1 "Full rescan", in the dialog's item order.
        pick(dialog(), mode);
    }

    @Test
    public void rescanShowsProgressUntilDoneAndReloadsTheScreen() throws Exception
    {
        TrackListUI ui = openAllTracks();
        addTrack("extra.wav");
        key(ui, KeyEvent.KEYCODE_MENU);
        tap(ui.getString(R.string.menuRescan));
        assertEquals(java.util.Arrays.asList("New media only", "Full rescan"), items(dialog()));

        pick(dialog(), 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The rescan shows a progress dialog that closes when it is done.
        assertTrue(progress instanceof android.app.ProgressDialog);

        waitFor("the progress dialog closes", () -> !progress.isShowing());
        ShadowLooper.idleMainLooper();
        // The reloaded list shows 7 rows, counting the added copy.
        assertEquals(7, ((ListView) ui.findViewById(android.R.id.list)).getAdapter().getCount());
        assertEquals(1, toasts(ui.getString(R.string.strRescanResult)));
        // The screen sets result -99 after a rescan, and the service takes play toggles again.
        assertEquals(-99, Shadows.shadowOf(ui).getResultCode());
        assertFalse("the service takes play toggles again", AudioService.pendingStart);
    }

    @Test
    public void rescanRules() throws Exception
    {
        TrackListUI ui = openAllTracks();

        // The full rescan asks first; No starts nothing.
        rescan(ui, 1);
        // The full rescan asks for confirmation first; No starts no progress dialog and leaves
        // pendingStart false.
        AlertDialog confirm = dialog();
        assertEquals(ui.getString(R.string.strWarningFullRescanTitle), Shadows.shadowOf(confirm).getTitle());
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        assertFalse("the service takes play toggles", AudioService.pendingStart);

        // A second rescan that finds nothing new reports no change.
        addTrack("extra.wav");
        rescan(ui, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        waitFor("the first rescan ends", () -> !first.isShowing());
        rescan(ui, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        waitFor("the second rescan ends", () -> !second.isShowing());
        ShadowLooper.idleMainLooper();
        assertEquals(1, toasts(ui.getString(R.string.strRescanResult)));

        // Refused while playing.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ui).edit().putBoolean("IsPlaybackOn", true).commit();
        AlertDialog before = dialog();
        key(ui, KeyEvent.KEYCODE_MENU);
        tap(ui.getString(R.string.menuRescan));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, toasts("A rescan cannot start while a track is playing."));
    }

    // ---- the about dialog and the rating prompt ----

    @Test
    public void whatsNewShowsTheAboutDialogWithTheVersion() throws Exception
    {
        // The about message begins with this stored version string.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefAppVersionStr", "2.5").commit();
        com.pellatia.library.PreferencesUI prefs = Robolectric.buildActivity(com.pellatia.library.PreferencesUI.class).setup().get();
        android.preference.Preference whatsNew = prefs.getPreferenceManager().findPreference(prefs.getString(R.string.prefKeywhatsNew));

        // The tap is made by calling performClick with a null PreferenceScreen by reflection, as
        // the preference screen would.
        ReflectionHelpers.callInstanceMethod(whatsNew, "performClick",
                ReflectionHelpers.ClassParameter.from(android.preference.PreferenceScreen.class, null));

        AlertDialog about = dialog();
        assertTrue(about.isShowing());
        assertEquals("About Pellatia Audio Player", Shadows.shadowOf(about).getTitle());
        assertTrue(Shadows.shadowOf(about).getMessage().toString().startsWith("Version 2.5"));
        press(about, DialogInterface.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
    }

    static android.content.SharedPreferences rateCount(int count)
    {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("prefRateCount", count).commit();
        return prefs;
    }

    @Test
    public void ratingPromptOnEveryFiftiethStartOpensTheMarketPage() throws Exception
    {
        // From a count of 48, the first start shows no dialog and the next shows the prompt, the
        // fiftieth.
        rateCount(48);
        Robolectric.buildActivity(com.pellatia.library.EffectBnTUI.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        com.pellatia.library.EffectBnTUI ui = Robolectric.buildActivity(com.pellatia.library.EffectBnTUI.class).setup().get();
        AlertDialog prompt = dialog();
        assertTrue(prompt.isShowing());
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        Intent market = Shadows.shadowOf(ui).getNextStartedActivity();
        assertEquals("market://details?id=" + ui.getPackageName(), market.getDataString());
        // Rating sets prefRateDone; rateCount is used here only to get the preferences.
        assertTrue(rateCount(99).getBoolean("prefRateDone", false));
    }

    @Test
    public void ratingPromptLaterAsksAgainNoThanksNever() throws Exception
    {
        rateCount(49);
        Robolectric.buildActivity(com.pellatia.library.EffectBnTUI.class).setup();
        // Later at the fiftieth start; the hundredth start from 99 asks again.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        rateCount(99);
        Robolectric.buildActivity(com.pellatia.library.EffectBnTUI.class).setup();
        AlertDialog again = dialog();
        assertTrue(again.isShowing());
        // No thanks at the hundredth start; the start from 149 then shows no new dialog, so the
        // latest is still the earlier prompt.
        press(again, DialogInterface.BUTTON_NEGATIVE);

        rateCount(149);
        Robolectric.buildActivity(com.pellatia.library.EffectBnTUI.class).setup();
        assertSame(again, dialog());
    }
}
