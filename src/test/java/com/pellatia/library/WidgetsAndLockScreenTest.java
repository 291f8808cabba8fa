/*
 * Tests the two home-screen widget providers and LockScreen against a started AudioService under
 * Robolectric. The HomeScreen shadow makes updates sent by provider component reach each widget of
 * that provider, so redraws by the service show in getViewFor. Each test saves a last-played track
 * with lastPlayed, creates widgets or turns the screen on with screenOn, and clicks views. It then
 * polls preferences or view text until the service has acted. setUp enables gapless playback for
 * every test, and tearDown clears uiConnected, waits for the lock screen's resume task and
 * destroys the service, in that order.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The two home-screen widgets and the lock screen: drawn from the last-played track, and their
 * buttons driving the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsAndLockScreenTest.HomeScreen.class)
public class WidgetsAndLockScreenTest
{
    /**
     * The home screen's part that Robolectric leaves out: an update for a provider's component
     * reaches each of its widgets, as the widget service hands it on.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager
    {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views)
        {
            // Looks up every widget id of the provider and hands the same views to all of them
            // through the id-based update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Tests create widgets, read their views and simulate rotation through this shadow.
     */
    private final ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<AudioService> controller;
    private int[] tracks;
    private File media;
    /**
     * Set by showLockScreen so tearDown can wait on the activity's resume task. It stays null in
     * tests that never show the lock screen.
     */
    private LockScreen lockScreen;

    @Before
    public void setUp() throws Exception
    {
        Host.newProcess();
        media = Host.installMedia();
        // Gapless playback is on before any service starts in every test here.
        prefs.edit().putBoolean("prefKeyGaplessPlayback", true).commit();
    }

    @After
    public void tearDown() throws Exception
    {
        AudioService.uiConnected = false;
        // The lock screen's clock poll runs on until it sees uiConnected gone, up to 800 ms later;
        // what it posts must not reach the main looper while the next test sets it up.
        if (lockScreen != null && lockScreen.resumeTask != null)
            lockScreen.resumeTask.get();
        // Destroyed only after the lock screen's task has finished, so nothing that task posts
        // meets a service being torn down.
        if (controller != null)
            Host.destroy(controller);
    }

    private void startService()
    {
        controller = Host.startService();
        // tracks stays null until a test calls startService, so lastPlayed and lpt comparisons can
        // only come after it.
        tracks = Host.tracks(0, "");
    }

    /** The last-played track as the player leaves it: a track of all tracks, paused. */
    private void lastPlayed(int index)
    {
        // Saves list 0 under the all-tracks name, the index and its track id, and the engine's
        // info for that track as lptTitle. For example, index 3 saves tracks[3], which the first
        // widget test expects to show as "Night Drive".
        Intent lpt = new Intent().putExtra("PlayListId", 0).putExtra("PlayListName", app.getString(R.string.strAllTracks))
                .putExtra("IndexNo", index).putExtra("lptTrackId", tracks[index])
                .putExtra("lptTitle", AudioService.commandFramework.Pellatia_Command_GetTrackInfo(tracks[index], 3, ""));
        LastPlayedPrefs.saveLastPlayed(lpt, prefs);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id)
    {
        // Returns the resource id the drawable was created from, so tests compare R.drawable ids
        // instead of bitmaps.
        return Shadows.shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int lpt()
    {
        // Returns -1 when no track has been saved.
        return prefs.getInt("lptTrackId", -1);
    }

    // ---- Widgets

    @Test
    public void smallWidgetShowsTheLastPlayedTrack() throws Exception
    {
        startService();
        lastPlayed(3);
        // The widget is drawn from the saved track when created: the title from lptTitle and the
        // play icon, since nothing plays.
        View view = widgets.getViewFor(widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main));
        assertEquals("Night Drive", text(view, R.id.widget_title));
        assertEquals(R.drawable.widget_play, image(view, R.id.widget_play));
    }

    @Test
    public void smallWidgetButtonsTogglePlaybackAndOpenThePlayer() throws Exception
    {
        startService();
        lastPlayed(2);
        int id = widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main);
        // Play must start the saved track, and the service's redraw must reach the widget through
        // HomeScreen with the pause icon.
        widgets.getViewFor(id).findViewById(R.id.widget_play).performClick();
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs), 3000));
        assertEquals(tracks[2], lpt());
        // The service redraws the widget with the pause icon.
        assertEquals(R.drawable.widget_pause, image(widgets.getViewFor(id), R.id.widget_play));

        widgets.getViewFor(id).findViewById(R.id.widget_aa).performClick();
        // The open-player button starts PlayerUI with the saved index and CallFromNotification set
        // to 1.
        Intent player = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("IndexNo", -1));
        assertEquals(1, player.getIntExtra("CallFromNotification", 0));
    }

    @Test
    public void largeWidgetShowsTheLastPlayedTrackAndItsList() throws Exception
    {
        startService();
        lastPlayed(1);
        View view = widgets.getViewFor(widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main));
        assertEquals("Highway Song", text(view, R.id.widget_title));
        assertEquals(app.getString(R.string.strAllTracks), text(view, R.id.widget_playlist));
        assertEquals(R.drawable.lpt_play, image(view, R.id.widget_play));
    }

    @Test
    public void largeWidgetButtonsSendTheCommands() throws Exception
    {
        startService();
        lastPlayed(2);
        int id = widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main);
        widgets.getViewFor(id).findViewById(R.id.widget_play).performClick();
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs) && lpt() == tracks[2], 3000));
        // Next and previous step lptTrackId from tracks[2] to tracks[3] and back, each step
        // confirmed before the next click.
        widgets.getViewFor(id).findViewById(R.id.next).performClick();
        assertTrue(Host.waitFor(() -> lpt() == tracks[3], 3000));
        // With no player screen, the service redraws the widget on the track that plays.
        assertTrue(Host.waitFor(() -> "Night Drive".equals(text(widgets.getViewFor(id), R.id.widget_title)), 2000));
        widgets.getViewFor(id).findViewById(R.id.prev).performClick();
        assertTrue(Host.waitFor(() -> lpt() == tracks[2], 3000));

        widgets.getViewFor(id).findViewById(R.id.widget_aa).performClick();
        // Gives the click's work 100 ms before the started activity is read.
        Host.waitFor(() -> false, 100);
        Intent player = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.pellatia.playerui.PlayerUI", player.getComponent().getClassName());
        assertEquals(app.getString(R.string.strAllTracks), player.getStringExtra("PlayListName"));
    }

    @Test
    public void largeWidgetKeepsItsTrackAndButtonsAfterItOpensThePlayer() throws Exception
    {
        startService();
        lastPlayed(1);
        int id = widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main);
        widgets.getViewFor(id).findViewById(R.id.widget_aa).performClick();
        Host.waitFor(() -> false, 100);
        assertEquals("com.pellatia.playerui.PlayerUI", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The home screen draws the widget anew from its last update, as after a rotation.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        assertEquals("Highway Song", text(widgets.getViewFor(id), R.id.widget_title));
        assertEquals(app.getString(R.string.strAllTracks), text(widgets.getViewFor(id), R.id.widget_playlist));
        widgets.getViewFor(id).findViewById(R.id.widget_play).performClick();
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs) && lpt() == tracks[1], 3000));
    }

    @Test
    public void widgetsRedrawWhenTheListRunsOut() throws Exception
    {
        startService();
        lastPlayed(5);
        int small = widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main);
        int large = widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main);
        widgets.getViewFor(small).findViewById(R.id.widget_play).performClick();
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs), 3000));
        // plain, the last track, lasts 2 s; then playback stops on the first track.
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 10000));
        // Both widget kinds are redrawn when playback stops. Each shows the first track's title
        // and its own layout's play icon: widget_play for the small widget and lpt_play for the
        // large one.
        assertEquals("Blue Hour", text(widgets.getViewFor(small), R.id.widget_title));
        assertEquals("Blue Hour", text(widgets.getViewFor(large), R.id.widget_title));
        assertEquals(R.drawable.widget_play, image(widgets.getViewFor(small), R.id.widget_play));
        assertEquals(R.drawable.lpt_play, image(widgets.getViewFor(large), R.id.widget_play));
    }

    @Test
    public void widgetsWithoutLastPlayedTrackOpenThePlayer() throws Exception
    {
        startService();
        // No lastPlayed call here, so lptTrackId is unset. The widget shows a prompt, and its play
        // button opens the player.
        View view = widgets.getViewFor(widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main));
        assertEquals("Open Player", text(view, R.id.widget_title));
        view.findViewById(R.id.widget_play).performClick();
        assertEquals("com.pellatia.playerui.PlayerUI", Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetsOnAnEmptyLibrarySaySo() throws Exception
    {
        // Deletes every file in every folder of the installed media before the service starts.
        // Asserting on delete makes a failed deletion fail the test instead of leaving tracks
        // behind.
        for (File folder : media.listFiles())
            for (File track : folder.listFiles())
                assertTrue(track.delete());
        startService();
        View small = widgets.getViewFor(widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main));
        View large = widgets.getViewFor(widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main));
        assertEquals("Playlist Empty", text(small, R.id.widget_title));
        assertEquals("Playlist Empty", text(large, R.id.widget_title));
    }

    @Test
    public void widgetButtonWithEngineDownStartsTheServiceAndAsksAgain() throws Exception
    {
        startService();
        lastPlayed(0);
        // The service is gone before the widget is created. Started services are cleared so the
        // next one recorded is the one the click causes.
        Host.destroy(controller);
        controller = null;
        int id = widgets.createWidget(PellatiaAudioWidgetProviderLarge.class, R.layout.widget_large_main);
        Shadows.shadowOf(app).clearStartedServices();
        widgets.getViewFor(id).findViewById(R.id.next).performClick();
        Host.waitFor(() -> false, 100);
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), start.getComponent().getClassName());
        // The click must start AudioService with ValidStart true and show the press-play-again
        // toast.
        assertTrue(start.getBooleanExtra("ValidStart", false));
        assertEquals(app.getString(R.string.strWarningPressPlayAgain), ShadowToast.getTextOfLatestToast());
    }

    // ---- Lock screen

    /** The screen comes on while the keyguard is up; returns the activity the service started, or null. */
    private Intent screenOn(boolean locked)
    {
        // Restricted input mode stands for a shown keyguard. Idling the main looper delivers the
        // broadcast, and whatever activity the receiver started, or null, is returned.
        Shadows.shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(locked);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** Shows the lock screen that the service started; tearDown waits for its clock poll to end. */
    private ActivityController<LockScreen> showLockScreen(Intent intent)
    {
        // setup() brings the activity to the resumed state. The instance is kept so tearDown can
        // wait on its resumeTask.
        ActivityController<LockScreen> shown = Robolectric.buildActivity(LockScreen.class, intent).setup();
        lockScreen = shown.get();
        return shown;
    }

    private void playFromLastPlayed(int index) throws InterruptedException
    {
        lastPlayed(index);
        // Toggles with the same list, index and track id that lastPlayed saved, then waits for
        // playback to be on.
        app.sendBroadcast(new Intent(AudioService.actionTogglePlayPause).putExtra("PlayListId", 0)
                .putExtra("PlayListName", app.getString(R.string.strAllTracks)).putExtra("IndexNo", index)
                .putExtra("lptTrackId", tracks[index]));
        assertTrue(Host.waitFor(() -> AudioService.isPlaybackOn(prefs), 3000));
    }

    @Test
    public void screenOnWhilePlayingUnderTheKeyguardOpensTheLockScreen() throws Exception
    {
        startService();
        playFromLastPlayed(2);
        // Steps to tracks[3] before the screen comes on, so the lock screen must show the new
        // track rather than the one play began with.
        app.sendBroadcast(new Intent(AudioService.actionNext).putExtra("PlayListId", 0)
                .putExtra("PlayListName", app.getString(R.string.strAllTracks)));
        assertTrue(Host.waitFor(() -> lpt() == tracks[3], 3000));
        Intent lock = screenOn(true);
        assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
        // The flag is tested by masking, since other flags may be set too.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        // It opens on the track that plays.
        LockScreen screen = showLockScreen(lock).get();
        assertEquals("Night Drive", text(screen.getWindow().getDecorView(), R.id.widget_title));
    }

    @Test
    public void lockScreenOpensOnlyWhenLockedPlayingAndRegistered() throws Exception
    {
        startService();
        lastPlayed(3);
        // Four cases in turn: locked but not playing, playing but unlocked, unregistered by
        // broadcast, and registered again. Only the last one starts an activity.
        assertNull(screenOn(true));
        playFromLastPlayed(3);
        assertNull(screenOn(false));
        app.sendBroadcast(new Intent(AudioService.actionLockScreenUnregister));
        ShadowLooper.idleMainLooper();
        assertNull(screenOn(true));
        app.sendBroadcast(new Intent(AudioService.actionLockScreenRegister));
        ShadowLooper.idleMainLooper();
        assertNotNull(screenOn(true));
    }

    @Test
    public void lockScreenShowsTheTrackAndItsButtonsDriveTheService() throws Exception
    {
        startService();
        playFromLastPlayed(2);
        LockScreen lock = showLockScreen(screenOn(true)).get();
        assertEquals("Late Train", text(lock.getWindow().getDecorView(), R.id.widget_title));
        assertEquals(app.getString(R.string.strAllTracks), text(lock.getWindow().getDecorView(), R.id.widget_playlist));

        // The elapsed time comes from the service while the lock screen is shown.
        assertTrue(Host.waitFor(() -> lock.progressBar.getProgress() > 0, 3000));

        // Next and previous step lptTrackId, and the lock screen's title follows the service's
        // report of the new track.
        lock.findViewById(R.id.next).performClick();
        assertTrue(Host.waitFor(() -> lpt() == tracks[3], 3000));
        assertTrue(Host.waitFor(() -> "Night Drive".equals(text(lock.getWindow().getDecorView(), R.id.widget_title)), 2000));
        lock.findViewById(R.id.prev).performClick();
        assertTrue(Host.waitFor(() -> lpt() == tracks[2], 3000));

        // One click each on repeat and shuffle must set RepeatMode and ShuffleOn to 1 in
        // preferences.
        lock.findViewById(R.id.repeat).performClick();
        lock.findViewById(R.id.shuffle).performClick();
        assertTrue(Host.waitFor(() -> prefs.getInt("RepeatMode", 0) == 1 && prefs.getInt("ShuffleOn", 0) == 1, 2000));

        // With playback on, the play button pauses it.
        lock.findViewById(R.id.widget_play).performClick();
        assertTrue(Host.waitFor(() -> !AudioService.isPlaybackOn(prefs), 2000));
    }

    @Test
    public void unlockClosesTheLockScreenAndRedrawsTheWidgets() throws Exception
    {
        startService();
        playFromLastPlayed(2);
        int small = widgets.createWidget(PellatiaAudioWidgetProvider.class, R.layout.widget_main);
        ActivityController<LockScreen> lock = showLockScreen(screenOn(true));
        lock.get().findViewById(R.id.next).performClick();
        assertTrue(Host.waitFor(() -> lpt() == tracks[3], 3000));
        // Unlock hands the widgets the lock screen's track, which follows the service's report.
        assertTrue(Host.waitFor(() -> "Night Drive".equals(text(lock.get().getWindow().getDecorView(), R.id.widget_title)), 2000));
        // While the lock screen shows, it alone follows the track.
        assertEquals("Late Train", text(widgets.getViewFor(small), R.id.widget_title));

        // Unlock must finish the activity and clear uiConnected. Only then do the widgets get the
        // lock screen's title, which is also saved as lptTitle.
        lock.get().findViewById(R.id.Unlock).performClick();
        assertTrue(lock.get().isFinishing());
        assertFalse(AudioService.uiConnected);
        assertTrue(Host.waitFor(() -> "Night Drive".equals(text(widgets.getViewFor(small), R.id.widget_title)), 2000));
        assertEquals("Night Drive", prefs.getString("lptTitle", ""));
    }
}
