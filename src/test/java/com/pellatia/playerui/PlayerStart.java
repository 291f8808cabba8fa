package com.pellatia.playerui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the player screens behind the licence gate, as only a test may: the state a passed trial
 * check leaves (PlayerUI.unlocked), the licence server's "allow" given to the player's own check,
 * and for the system-mode player the state a passed licence check leaves (licenseState 4).
 */
final class PlayerStart
{
    /** A new process with the media on storage, and the engine started and the media scanned as the launcher does. */
    static Application engineStartedByTheLauncher() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Host.installMedia();
        // Android runs the AsyncTasks of an app that targets API 10 on its thread pool.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        app.startService(new Intent(app, AudioService.class).putExtra("ValidStart", true));
        Host.runStartedServices();
        AudioService.scanDrive(app);
        return app;
    }

    /** The intent a library list gives its player (TrackListUI, FolderPlayListener ...) for its track at index. */
    static Intent listIntent(int playListId, String playListName, int index)
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.setClassName(app.getString(R.string.strPackageName),
                CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(app), playListId));
        intent.putExtra("PlayListId", playListId);
        intent.putExtra("PlayListName", playListName);
        intent.putExtra("IndexNo", index);
        intent.putExtra("TrackTitle", new CCommandFramework().Pellatia_Command_GetTrackInfo(
                Host.tracks(playListId, playListName)[index], 3, ""));
        intent.putExtra("CallFromNotification", 0);
        return intent;
    }

    /** Opens PlayerUI on the intent behind the gate and waits until it is bound and has loaded its track. */
    static PlayerUI playerUI(Intent intent) throws Exception
    {
        PlayerUI.unlocked = true;
        final PlayerUI ui = Robolectric.buildActivity(PlayerUI.class, intent).setup().get();
        Host.waitFor(() -> ui.licenseChecker != null);
        ui.licenseChecker.a();
        // The stand-in still refuses, and its dialog comes all the same.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Host.runStartedServices();
        Host.waitFor(() -> ui.serviceMessenger != null && ui.currentTrack.m_iTrackId > 0);
        return ui;
    }

    /**
     * Opens the system-mode player on the intent behind the gate, MediaPlayer knowing every track
     * with its length, and waits until it plays.
     */
    static AudioMediaPlayer audioMediaPlayer(Intent intent) throws Exception
    {
        CCommandFramework engine = new CCommandFramework();
        for (int id : Host.tracks(0, ""))
        {
            int[] duration = new int[1];
            engine.Pellatia_Command_GetTrackInfo(id, 6, duration);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(engine.Pellatia_Command_GetTrackInfo(id, 10, "")),
                    new ShadowMediaPlayer.MediaInfo(duration[0], 50));
        }
        PlayerUI.licenseState = 4;
        final AudioMediaPlayer player = Robolectric.buildActivity(AudioMediaPlayer.class, intent).setup().get();
        Host.runStartedServices();
        Host.settle();
        return player;
    }

    /** A field of the engine stand-in: state (0 stopped, 1 playing, 2 paused), trackId, speed, position, the modes ... */
    static int engine(String field)
    {
        return ReflectionHelpers.<Integer>getStaticField(CCommandFramework.class, field);
    }
}
