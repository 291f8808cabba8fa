package com.pellatia.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The licence and trial gate in front of the players, when they are started as the app starts
 * them. The stand-ins answer "trial expired" and refuse the licence: nothing may get past.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerGateTest
{
    private Application app;

    @Before
    public void engineStartedAsByTheLauncher() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android runs the AsyncTasks of an app that targets API 10 on its thread pool; the
        // player's two start tasks wait on each other.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A new process: these statics outlive a test.
        Host.newProcess();
        PlayerUI.unlocked = false;
        // The launcher starts the engine before any list can open the player.
        app.startService(new Intent(app, AudioService.class).putExtra("ValidStart", true));
        Host.runStartedServices();
    }

    @After
    public void stopTheServicePoll()
    {
        // The service outlives the test; its poll thread would take the engine's messages of
        // later tests. This is what its onDestroy does to it.
        new CCommandFramework().Pellatia_Command_TerminatePollUpdates();
    }

    /** The intent a library list gives its player (TrackListUI, FolderPlayListener ...). */
    private Intent listIntent()
    {
        Intent intent = new Intent();
        intent.setClassName(app.getString(R.string.strPackageName),
                CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(app), 0));
        intent.putExtra("PlayListId", 0);
        intent.putExtra("PlayListName", "All Tracks");
        intent.putExtra("TrackTitle", "Blue Hour");
        intent.putExtra("IndexNo", 2);
        intent.putExtra("CallFromNotification", 0);
        return intent;
    }

    /** The intent of the playback notification (AudioService) and of the widgets. */
    private Intent notificationIntent(int from)
    {
        Intent intent = new Intent(app, PlayerUI.class);
        intent.setFlags(from == 1 ? Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                : Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PlayListId", 0);
        intent.putExtra("PlayListName", "All Tracks");
        intent.putExtra("lptTrackId", 1);
        intent.putExtra("IndexNo", 0);
        intent.putExtra("CallFromNotification", from);
        return intent;
    }

    private PlayerUI start(Intent intent) throws Exception
    {
        assertEquals(PlayerUI.class.getName(), intent.getComponent().getClassName());
        PlayerUI ui = Robolectric.buildActivity(PlayerUI.class, intent).setup().get();
        Host.settle();
        return ui;
    }

    private static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, int which) throws Exception
    {
        if (which == 0)
            dialog.cancel();
        else
            dialog.getButton(which).performClick();
        Host.settle();
    }

    /** Nothing got past: the player is leaving, never bound the service and loaded no track. */
    private void assertNothingPassed(PlayerUI ui)
    {
        assertTrue(ui.isFinishing());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(-5, ui.currentTrack.m_iTrackId);
    }

    @Test
    public void aPlayerOpenedFromALibraryListStopsAtTheTrialExpiredDialog() throws Exception
    {
        PlayerUI ui = start(listIntent());

        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.strWarning), shadowOf(dialog()).getTitle().toString());
        assertEquals(app.getString(R.string.strTrialExpiredMessage), shadowOf(dialog()).getMessage().toString());
        assertNull(ui.updateTask);                       // the player was not set up
        assertNull(shadowOf(app).peekNextStartedService());
        assertEquals(-5, ui.currentTrack.m_iTrackId);
    }

    @Test
    public void everyAnswerToTheExpiredDialogLeavesThePlayer() throws Exception
    {
        String pkg = app.getPackageName();
        int[] answers = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE, 0 };
        String[] markets = { "market://details?id=" + pkg + "Unlocker", null,
                "market://details?id=com.pellatia.emp", null };
        Intent[] starts = { notificationIntent(1), notificationIntent(-1), listIntent(), notificationIntent(1) };
        for (int i = 0; i < answers.length; i++)
        {
            PlayerUI.unlocked = false;     // a new process each time: the answer sets it
            PlayerUI ui = start(starts[i]);
            assertEquals(app.getString(R.string.strTrialExpiredMessage), shadowOf(dialog()).getMessage().toString());
            answer(dialog(), answers[i]);

            Intent market = shadowOf(ui).getNextStartedActivity();
            assertEquals(markets[i], market == null ? null : market.getDataString());
            assertNothingPassed(ui);
        }
    }

    @Test
    public void onceTheTrialDialogIsAnsweredTheLicenceCheckRefuses() throws Exception
    {
        start(listIntent());
        answer(dialog(), DialogInterface.BUTTON_NEUTRAL);   // any answer lets the next start go on
        int[] answers = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 };
        String[] markets = { "market://details?id=" + app.getPackageName(), null, null };
        for (int i = 0; i < answers.length; i++)
        {
            ShadowToast.reset();
            PlayerUI ui = start(notificationIntent(1));
            for (int t = 0; t < 400 && ShadowToast.shownToastCount() == 0; t++)
            {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals("Not Allowed", ShadowToast.getTextOfLatestToast());
            assertEquals(app.getString(R.string.strLicenseCheckResult), shadowOf(dialog()).getMessage().toString());
            answer(dialog(), answers[i]);

            Intent market = shadowOf(ui).getNextStartedActivity();
            assertEquals(markets[i], market == null ? null : market.getDataString());
            assertTrue(ui.updateTask.isCancelled());
            assertNothingPassed(ui);
        }
    }

    @Test
    public void theSystemModeAudioPlayerRefusesToOpen() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKeyCodecOption", false).commit();
        Intent intent = listIntent();
        assertEquals(AudioMediaPlayer.class.getName(), intent.getComponent().getClassName());

        AudioMediaPlayer player = Robolectric.buildActivity(AudioMediaPlayer.class, intent).setup().get();
        Host.settle();

        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.strLicenseCheckResult), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
