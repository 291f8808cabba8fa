/*
 * Drives a player opened on "Late Train" through its menu, buttons, touches, messages and
 * lifecycle callbacks, then checks the engine through PlayerStart.engine, CCommandFramework
 * queries, toasts, dialogs and saved files. Each test starts from the setup's running engine and
 * open player, and the teardown stops the service's poll updates. A screen the player starts for a
 * result is never run by the framework here: a test takes its intent with started, builds that
 * screen itself, acts in it and returns its result with answer, always in that order. Waits on the
 * engine go through Host.waitFor, because playback advances on other threads.
 */
package com.pellatia.playerui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AAImageGridView;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.library.TrackListUI;
import com.pellatia.stubs.ImageSearchServer;
import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * PlayerUI's own features, begun behind the licence gate on "Late Train" (index 2 of all tracks,
 * 5 s long): bookmarks, the effects bar, the album-art menu, the spectrum, the info line, the
 * options menu, the library from the player, the sleep timer, calls and Back to the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFeaturesTest
{
    /**
     * Engine state codes as read back through PlayerStart.engine("state").
     */
    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

    /**
     * A fresh folder per test holds the generated PNGs and serves as the image-search server's
     * root; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder images = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * One command object for the queries and jumps the tests make on the engine directly, outside
     * the player.
     */
    private final CCommandFramework engine = new CCommandFramework();
    private PlayerUI ui;

    /**
     * The engine must be running before the player opens; the player gets playlist 0, "All
     * Tracks", index 2.
     */
    @Before
    public void playerOnLateTrain() throws Exception
    {
        app = PlayerStart.engineStartedByTheLauncher();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ui = PlayerStart.playerUI(PlayerStart.listIntent(0, "All Tracks", 2));
    }

    /**
     * The service outlives each test, so its poll updates are ended here, or they would take the
     * engine's messages meant for the next test.
     */
    @After
    public void stopTheServicePoll()
    {
        new CCommandFramework().Pellatia_Command_TerminatePollUpdates();
    }

    /**
     * Reads the engine's own private position, in the same units as m_iElapsedTime, so tests can
     * compare what the engine holds with what the screen shows.
     */
    private static int engineTime()
    {
        return ReflectionHelpers.<Integer>callStaticMethod(CCommandFramework.class, "elapsed");
    }

    /** Pauses with the play button once the screen shows a second of play, so the short track stays. */
    private void pause() throws InterruptedException
    {
        // The wait means the paused position is at least 1000, so bookmark names and position
        // checks never start from zero.
        Host.waitFor(() -> ui.currentTrack.m_iElapsedTime >= 1000);
        ui.playButton.performClick();
        assertEquals(PAUSED, PlayerStart.engine("state"));
    }

    private void menu(int caption)
    {
        // The menu key opens the options menu; caption is a string resource, and Host.click picks
        // the item by that text.
        ui.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Host.click(ui, app.getString(caption));
    }

    private ShadowActivity.IntentForResult started(int requestCode, String screen)
    {
        // Taking the intent removes it from the queue, so successive calls see successive screens;
        // a null screen skips the class check, as for the gallery pick, which the caller checks by
        // its action.
        ShadowActivity.IntentForResult started = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        if (screen != null)
            assertEquals(screen, started.intent.getComponent().getClassName());
        return started;
    }

    /** The screen the player started for a result finishes, and the player gets its answer. */
    private void answer(ShadowActivity.IntentForResult started, Activity screen)
    {
        // Passes on whatever code and intent the built screen set, then idles the main looper so
        // the player's result handling has run before the asserts.
        shadowOf(ui).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog()
    {
        // Casts the latest dialog, so it throws if the latest one is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private int icon(int effect)
    {
        // Each effects-bar button holds an ivImage; the drawable's resource id shows whether the
        // on or off icon is drawn.
        ImageView image = (ImageView) ui.findViewById(effect).findViewById(R.id.ivImage);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    private void tapSpectrum(int x, int y)
    {
        // A DOWN and an UP at the same time and point make a tap; each event is recycled after
        // dispatch, and the looper is idled so the view's reaction is done.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
        {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            ui.spectrumView.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The gallery's answer: a content uri whose row names a 64 x 48 image file and its orientation. */
    private void galleryAnswers(ShadowActivity.IntentForResult gallery, String name, int orientation) throws Exception
    {
        // The row's _data gives the file path and orientation the rotation, registered on the uri
        // the result carries, so the player's query on that uri finds this picture.
        File picked = images.newFile(name);
        image(picked, 64, 48, 0xff0000);
        Uri uri = Uri.parse("content://gallery/images/" + name);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_data", "orientation"));
        row.setResults(new Object[][] { { picked.getPath(), orientation } });
        shadowOf(ui.getContentResolver()).setCursor(uri, row);
        shadowOf(ui).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void image(File file, int width, int height, int rgb) throws Exception
    {
        // TYPE_INT_RGB has no alpha, so 0xff0000 fills the picture with plain red and 0x0000ff
        // with blue.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                image.setRGB(x, y, rgb);
        ImageIO.write(image, "png", file);
    }

    @Test
    public void bookmarksFromTheMenuAreAddedJumpedToAndDeleted() throws Exception
    {
        // The bookmark is named from the paused position: paused at 1200 the list must read
        // "1200_Late Train".
        pause();
        int track = ui.currentTrack.m_iTrackId, at = ui.currentTrack.m_iElapsedTime;
        menu(R.string.menuAddBM);
        assertEquals(app.getString(R.string.strBookmarkAdded), toast());
        assertArrayEquals(new String[] { at + "_Late Train" }, engine.Pellatia_Command_GetAudioBookmarks(track, new int[1]));

        // Moving playback back to the start makes a later position near at come only from loading
        // the bookmark.
        engine.Pellatia_Command_PlayFrom(0);             // the paused track has been moved back
        menu(R.string.menuViewBM);
        // Request code 9996 is the bookmark view and 9997 below the delete screen, both on
        // BookmarkUI.
        ShadowActivity.IntentForResult view = started(9996, BookmarkUI.class.getName());
        BookmarkUI list = Robolectric.buildActivity(BookmarkUI.class, view.intent).setup().get();
        shadowOf(list.getListView()).performItemClick(0);
        answer(view, list);
        assertEquals(app.getString(R.string.strBookmarkLoaded), toast());
        assertEquals(PLAYING, PlayerStart.engine("state"));
        // Loading resumes at the bookmark: with at = 1200 the engine must be between 1200 and
        // 2199.
        assertTrue(engineTime() >= at && engineTime() < at + 1000);
        assertEquals(1, ui.currentTrack.m_iIsPlayed);

        // Pauses again so the track is still on screen for the delete step.
        ui.playButton.performClick();
        menu(R.string.menuDelBM);
        ShadowActivity.IntentForResult delete = started(9997, BookmarkUI.class.getName());
        list = Robolectric.buildActivity(BookmarkUI.class, delete.intent).setup().get();
        // Row 1 is the single bookmark; the add button then confirms the checked rows for
        // deletion.
        shadowOf(list.getListView()).performItemClick(1);    // row 0 is "Check all"
        list.findViewById(R.id.favadd_main_add).performClick();
        answer(delete, list);
        assertEquals(app.getString(R.string.strBookmarkRemoved), toast());
        assertEquals(0, engine.Pellatia_Command_GetAudioBookmarks(track, new int[1]).length);
    }

    @Test
    public void theEffectsBarOpensTheEffectScreensAndSwitchesWideningAndReverb() throws Exception
    {
        // The first two buttons open the graphic EQ screen and the bass button the tone screen;
        // only the last start's intent is kept to answer.
        int[] buttons = { R.id.pui_esb_geq, R.id.puit_ib_effects, R.id.pui_esb_bass };
        String[] screens = { "com.pellatia.library.EffectGeqUI", "com.pellatia.library.EffectGeqUI",
                "com.pellatia.library.EffectBnTUI" };
        ShadowActivity.IntentForResult effects = null;
        for (int i = 0; i < buttons.length; i++)
        {
            ui.findViewById(buttons[i]).performClick();
            effects = started(111, screens[i]);
        }
        // The tone screen switched bass/treble on; its return redraws the bar.
        prefs.edit().putBoolean("effectsToneFlag", true).commit();
        assertEquals(R.drawable.effect_tone_off, icon(R.id.pui_esb_bass));
        shadowOf(ui).receiveResult(effects.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.effect_tone_on, icon(R.id.pui_esb_bass));

        // The widening button switches the engine's swOn to 1, and its toast ends with the on
        // text.
        ui.findViewById(R.id.pui_esb_sw).performClick();
        assertEquals(1, PlayerStart.engine("swOn"));
        assertTrue(toast(), toast().endsWith(app.getString(R.string.strSWOn)));
        assertEquals(R.drawable.effect_sw_on, icon(R.id.pui_esb_sw));

        ui.findViewById(R.id.pui_esb_reverb).performClick();
        // Row 3 of the reverb list is "Hall", so the engine's environment becomes 3 and the toast
        // names it.
        assertEquals(Arrays.asList("Off", "Small room", "Large room", "Hall"), Host.rows(dialog().getListView()));
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(3, PlayerStart.engine("reverbEnvironment"));
        assertEquals(app.getString(R.string.strReverbSetMsg) + " Hall", toast());
        assertEquals(R.drawable.effect_reverb_on, icon(R.id.pui_esb_reverb));
    }

    @Test
    public void theAlbumArtMenuTakesAGalleryPickAndASearchedImage() throws Exception
    {
        // Paused first so "Late Train" is still current while the art is replaced.
        pause();
        int track = ui.currentTrack.m_iTrackId;
        // The thumbnail lives in the album dir as id + "_Late Train_thumb.jpg"; for track 7 that
        // is "7_Late Train_thumb.jpg".
        String dir = CTrackInfo.getExternalAlbumDir(), thumb = dir + track + "_Late Train_thumb.jpg";

        ui.spectrumView.performLongClick();
        Host.click(ui, "Choose from gallery");
        ShadowActivity.IntentForResult gallery = started(9998, null);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        galleryAnswers(gallery, "picked.png", 0);
        assertEquals(thumb, engine.Pellatia_Command_GetTrackInfo(track, 7, ""));
        // The gallery thumbnail's bytes are kept so the search result can be shown to have
        // replaced it.
        byte[] fromGallery = Files.readAllBytes(new File(thumb).toPath());

        // The search, through the image-search stand-in, for the album "Quiet Rooms".
        image(images.newFile("quiet_rooms_cover.png"), 50, 50, 0x0000ff);
        // The server serves the temp folder, which now holds a 50x50 blue cover named after the
        // track's album "Quiet Rooms".
        ImageSearchServer server = new ImageSearchServer(images.getRoot(), 0);
        server.start();
        try
        {
            // The preference points the search at this server, and the connectivity service
            // reports a connected Wi-Fi network.
            prefs.edit().putString(app.getString(R.string.prefKeyAASearchServer), server.getAddress()).commit();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            ui.spectrumView.performLongClick();
            Host.click(ui, "Search album art");
            // The search runs off the main thread, so the test waits for the grid screen to be
            // started; the server is stopped in finally whatever the wait did.
            Host.waitFor(() -> shadowOf(ui).peekNextStartedActivityForResult() != null);
        }
        finally
        {
            server.stop();
        }
        ShadowActivity.IntentForResult search = started(9993, AAImageGridView.class.getName());
        AAImageGridView grid = Robolectric.buildActivity(AAImageGridView.class, search.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Descends from the first grid child until a view with a click listener, the clickable
        // cell of the first image.
        View cell = ((GridView) grid.findViewById(R.id.ImageGrid)).getChildAt(0);
        while (!cell.hasOnClickListeners())
            cell = ((ViewGroup) cell).getChildAt(0);
        cell.performClick();
        // Picking an image sets result code 999 on the grid screen.
        assertEquals(999, shadowOf(grid).getResultCode());
        answer(search, grid);

        assertEquals(thumb, engine.Pellatia_Command_GetTrackInfo(track, 7, ""));
        // The same thumb path now holds different bytes, and no 0_Temp.jpg is left in the album
        // dir.
        assertFalse(Arrays.equals(fromGallery, Files.readAllBytes(new File(thumb).toPath())));
        assertFalse(new File(dir + "0_Temp.jpg").exists());
    }

    /** The engine's next track with the top bit set, which starts the album-art fade at once. */
    private void fadeAtOnceTo(int id) throws Exception
    {
        // Message type 2 carries the next track; OR-ing in 0x80000000 makes the int negative.
        Bundle data = new Bundle();
        data.putInt("msg", 2);
        data.putInt("nextTrackId", id | 0x80000000);
        Message msg = Message.obtain();
        msg.setData(data);
        ui.replyMessenger.send(msg);
    }

    @Test
    public void aFadeStartedAtOnceEndsTheFadeStillRunningAndBothEnd() throws Exception
    {
        // Each post runs after the main looper has handled the message sent before it, capturing
        // the fade task current at that moment; then both tasks must finish and crossFader be
        // cleared within 5 s.
        int[] all = Host.tracks(0, "All Tracks");
        AlbumArtFadeTask[] fades = new AlbumArtFadeTask[2];
        Handler main = new Handler(Looper.getMainLooper());
        fadeAtOnceTo(all[3]);
        main.post(() -> fades[0] = ui.crossFader);
        fadeAtOnceTo(all[4]);
        main.post(() -> fades[1] = ui.crossFader);
        ShadowLooper.idleMainLooper();
        assertTrue(Host.waitFor(() -> fades[0].getStatus() == AsyncTask.Status.FINISHED
                && fades[1].getStatus() == AsyncTask.Status.FINISHED && ui.crossFader == null, 5000));
    }

    @Test
    public void aGalleryImageTakenSidewaysIsSavedUpright() throws Exception
    {
        // The gallery gives a 64x48 landscape picture with orientation 90, so the saved main image
        // must come out taller than wide; width above zero shows the file decoded at all.
        pause();
        String main = CTrackInfo.getExternalAlbumDir() + ui.currentTrack.m_iTrackId + "_Late Train_main.jpg";
        ui.spectrumView.performLongClick();
        Host.click(ui, "Choose from gallery");
        ShadowActivity.IntentForResult gallery = started(9998, null);
        // The gallery gives the orientation in degrees.
        galleryAnswers(gallery, "sideways.png", 90);

        // Decoding bounds only fills outWidth and outHeight without loading pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(main, size);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 0 && size.outWidth < size.outHeight);
    }

    @Test
    public void aTapOnTheBarsAreaTurnsTheSpectrumOnAndOff() throws Exception
    {
        // Taps at mid-width, 2 px above the bottom edge.
        int x = ui.spectrumView.getWidth() / 2, y = ui.spectrumView.getHeight() - 2;
        tapSpectrum(x, y);
        assertTrue(prefs.getBoolean("prefKeyShowSA", false));
        assertEquals(1, PlayerStart.engine("analyserOn"));
        // The view takes the analyser task's array with its first data, so each check reads it anew.
        assertTrue(Host.waitFor(() -> Arrays.stream(ReflectionHelpers.<int[]>getField(ui.spectrumView, "barValues"))
                .anyMatch(b -> b > 0), 3000));

        // The second tap undoes the first: preference false, analyser 0 and showSpectrum false.
        tapSpectrum(x, y);
        assertFalse(prefs.getBoolean("prefKeyShowSA", true));
        assertEquals(0, PlayerStart.engine("analyserOn"));
        assertFalse(ReflectionHelpers.<Boolean>getField(ui.spectrumView, "showSpectrum"));
    }

    @Test
    public void theSpectrumTimerOfEachRedrawEndsItsThread() throws Exception
    {
        // Each configuration change replaces trackScheduler; the executor from the first change
        // must end its thread within 2 s after the second.
        ui.onConfigurationChanged(ui.getResources().getConfiguration());
        ScheduledExecutorService first = ui.trackScheduler;
        ui.onConfigurationChanged(ui.getResources().getConfiguration());
        assertTrue(first.awaitTermination(2, TimeUnit.SECONDS));
    }

    @Test
    public void theInfoLineCyclesThroughTheTrackAndTrackDetailsListIt() throws Exception
    {
        // The info line cycles over four lines; if "Album: Quiet Rooms" (index 2) is shown, within
        // 6 s it must become index 3, "Genre: Jazz", and after Genre it wraps to index 0.
        pause();
        assertEquals(Arrays.asList("Title: Late Train", "Artist: Anna Sample", "Album: Quiet Rooms", "Genre: Jazz"),
                ui.titleLines);
        String shown = ui.trackInfoView.getText().toString();
        int line = ui.titleLines.indexOf(shown);
        assertTrue(Host.waitFor(() -> !ui.trackInfoView.getText().toString().equals(shown), 6000));
        assertEquals(ui.titleLines.get((line + 1) % 4), ui.trackInfoView.getText().toString());

        // The details add the format: 8000 Hz x 32 bits x 1 channel is 256000 bit/s, shown as 256
        // kbit/s.
        menu(R.string.menuTrackDetails);
        assertEquals(Arrays.asList("Title: Late Train", "Artist: Anna Sample", "Album: Quiet Rooms", "Genre: Jazz",
                "Codec: WAV PCM 32 bits", "Sample rate: 8000 Hz", "Channels: 1", "Bitrate: 256 kbit/s"),
                Host.rows(dialog().getListView()));
    }

    @Test
    public void theOptionsMenuOffersTheUnlockerARescanTheSettingsAndAbout() throws Exception
    {
        // Buying opens the unlocker's market page with a plain started activity, not one for a
        // result.
        menu(R.string.menuBuyPro);
        assertEquals("market://details?id=com.pellatia.ap.liteUnlocker",
                shadowOf(ui).getNextStartedActivity().getDataString());

        menu(R.string.menuRescan);                        // not while playing
        assertEquals(app.getString(R.string.strRescanError), toast());

        menu(R.string.menuPref);
        // Settings are opened for a result with code 9994 and EnableCodecFlag 0.
        ShadowActivity.IntentForResult settings = started(9994, "com.pellatia.library.PreferencesUI");
        assertEquals(0, settings.intent.getIntExtra("EnableCodecFlag", -1));

        // The about dialog's title joins the menu caption and app name with a space.
        menu(R.string.menuAbout);
        assertEquals(app.getString(R.string.menuAbout) + " " + app.getString(R.string.app_name),
                shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void theLibraryButtonBrowsesAListAndThePlayerPlaysTheTrackPickedThere() throws Exception
    {
        // The library button shows a dialog of lists; the row is found by its text, not a fixed
        // index.
        ui.findViewById(R.id.puit_ib_info).performClick();
        int row = Host.rows(dialog().getListView()).indexOf(app.getString(R.string.strAllTracks));
        shadowOf(dialog()).clickOnItem(row);
        ShadowActivity.IntentForResult browse = started(9999, TrackListUI.class.getName());
        // The player is paused by hand while the list screen is in front and resumed only after
        // its answer, as when that screen covers it.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(ui);

        TrackListUI list = Robolectric.buildActivity(TrackListUI.class, browse.intent).setup().get();
        Host.settle();
        // Row 4 of All Tracks is expected to be "Paper Boats"; the player must switch to it and
        // play it.
        Host.tap((ListView) list.findViewById(android.R.id.list), 4);
        answer(browse, list);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(ui);

        Host.waitFor(() -> ui.currentTrack.m_sTitle.equals("Paper Boats"));
        // The player's track and the engine's track must agree after the switch.
        assertEquals(ui.currentTrack.m_iTrackId, PlayerStart.engine("trackId"));
        assertEquals(PLAYING, PlayerStart.engine("state"));
        assertEquals("Title: Paper Boats", ui.trackInfoView.getText().toString());
    }

    @Test
    public void theSleepTimerSetInTheSettingsBlinksAndAtItsEndThePlayerStopsAndCloses() throws Exception
    {
        menu(R.string.menuPref);
        ShadowActivity.IntentForResult settings = started(9994, null);
        // Paused as when the settings screen covers the player; the preferences and the timer
        // broadcast are what that screen does for a one-minute timer.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(ui);
        // What the settings screen does when a one-minute timer is set.
        prefs.edit().putString("prefKeySleepTimer", "1").putBoolean(app.getString(R.string.prefKeyTimer), true).commit();
        // FLAG_RECEIVER_REGISTERED_ONLY limits the broadcast to receivers registered at run time.
        app.sendBroadcast(new Intent(AudioService.actionTimerCommand).addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY));
        shadowOf(ui).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(ui);
        // After resuming, the timer button carries an animation, the blinking.
        assertNotNull(ui.findViewById(R.id.puib_ib_Timer).getAnimation());

        // Advancing 61 s passes the one-minute timer; the player must then finish, the engine
        // stop, the timer preference clear and the service be unbound.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Host.waitFor(ui::isFinishing);
        assertEquals(STOPPED, PlayerStart.engine("state"));
        assertFalse(prefs.getBoolean(app.getString(R.string.prefKeyTimer), true));
        assertFalse(ui.serviceBound);
    }

    @Test
    public void aCallPausesThePlayerAndTheHangUpResumesIt() throws Exception
    {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Host.waitFor(() -> ui.currentTrack.m_iElapsedTime > 0);
        // Ringing first, then pause and state save, as when the phone's screen comes over the
        // player.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The phone's screen comes over the player.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(ui);
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(ui, new Bundle());
        assertEquals(PAUSED, PlayerStart.engine("state"));
        assertEquals(0, ui.currentTrack.m_iIsPlayed);
        int at = engineTime();
        // A condition that never holds makes this a wait of about 1200 ms, after which the engine
        // time must not have moved.
        Host.waitFor(() -> false, 1200);
        assertEquals(at, engineTime());

        // Hang-up then resume: playback restarts, the play button shows the pause icon and the
        // time moves past at within 2 s.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(ui);
        assertEquals(PLAYING, PlayerStart.engine("state"));
        assertEquals(1, ui.currentTrack.m_iIsPlayed);
        assertEquals(R.drawable.pause_button, shadowOf(ui.playButton.getDrawable()).getCreatedFromResId());
        assertTrue(Host.waitFor(() -> ui.currentTrack.m_iElapsedTime > at, 2000));
    }

    @Test
    public void backWhilePlayingLeavesTheServicePlayingAndItsNotificationReopensTheTrack() throws Exception
    {
        int track = ui.currentTrack.m_iTrackId;
        // Back needs both key-down and key-up; the lifecycle up to destroy is then driven by hand,
        // since finishing alone does not run it.
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ui.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(ui);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(ui);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(ui);
        // Runs the service starts queued by leaving, after which the engine must still play the
        // same track.
        Host.runStartedServices();
        assertEquals(PLAYING, PlayerStart.engine("state"));
        assertEquals(track, PlayerStart.engine("trackId"));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // The notification with id 1 holds a PendingIntent; its saved intent must target PlayerUI.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PlayerUI.class.getName(), open.getComponent().getClassName());

        // Opening a new player with that intent must show the playing track with its title on the
        // info line.
        PlayerUI reopened = PlayerStart.playerUI(open);
        assertEquals(PlayerStart.engine("trackId"), reopened.currentTrack.m_iTrackId);
        assertEquals(1, reopened.currentTrack.m_iIsPlayed);
        assertEquals(PLAYING, PlayerStart.engine("state"));
        assertEquals("Title: " + reopened.currentTrack.m_sTitle, reopened.trackInfoView.getText().toString());
    }
}
