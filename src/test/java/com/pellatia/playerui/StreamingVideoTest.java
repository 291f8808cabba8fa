/*
 * Drives the URL player end to end under Robolectric. Each setup mounts storage, starts the audio
 * service, and registers a three-second stream with the shadow media player, so that opening the
 * address plays it. openUrl walks the list's options popup and URL dialog, and returns the intent
 * that flow starts. play builds the player from that intent and fires its surface callbacks by
 * hand, so playback can begin. Tests then advance the main looper's clock past the stream's end or
 * a scheduled error. Each test sets userExiting last so the player's progress thread ends, and
 * teardown stops the engine's poll updates.
 */
package com.pellatia.playerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.library.TrackListUI;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The URL player: "Open URL" in a library list's menu opens StreamingVideoMediaPlayer on the URL
 * (no licence gate stands in this path). android.media.MediaPlayer is Robolectric's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingVideoTest
{
    /**
     * Nothing is fetched from this address; it only keys the MediaInfo registered in setup, so
     * what the tests type must equal it exactly.
     */
    private static final String URL = "http://streams.example.invalid/live/quiet_rooms.mp4";

    private Application app;
    /**
     * Kept as a field so a test can schedule an error on the same MediaInfo the shadow player
     * hands out for the URL.
     */
    private ShadowMediaPlayer.MediaInfo stream;

    @Before
    public void engineStartedAndAStream() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.newProcess();
        app.startService(new Intent(app, AudioService.class).putExtra("ValidStart", true));
        Host.runStartedServices();
        // Duration 3000 ms with no preparation delay: the tests read "00:03" as total time, expect
        // 3000 as the progress maximum, and reach the end by idling 3100 ms.
        stream = new ShadowMediaPlayer.MediaInfo(3000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), stream);
    }

    @After
    public void stopTheServicePoll()
    {
        // The service outlives the test; its poll thread would take the engine's messages of
        // later tests. This is what its onDestroy does to it.
        new CCommandFramework().Pellatia_Command_TerminatePollUpdates();
    }

    /** The view showing the text. */
    private static View find(View v, String text)
    {
        // Depth-first; returns the first TextView whose whole text equals the caption, or null
        // when none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        // The ViewGroup test in the loop condition makes a leaf view run no iterations.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The all-tracks list; its menu's "Open URL" with the URL typed in. Returns what it starts. */
    private Intent openUrl(String url) throws Exception
    {
        Intent list = new Intent(app, TrackListUI.class);
        list.putExtra("PlayListId", 0);
        list.putExtra("PlayListName", "All Tracks");
        TrackListUI tracks = Robolectric.buildActivity(TrackListUI.class, list).setup().get();
        tracks.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The caption is a TextView inside the row; climbing parents until one has a click
        // listener reaches the clickable row. A missing caption gives null here and a
        // NullPointerException in the loop.
        View item = find(shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.menuOpenUrl));
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        item.performClick();
        // Runs the click's posted work so the URL dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work start the activity; getNextStartedActivity then returns
        // its intent, or null when nothing was started, as the refused case expects.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the player on the intent, and creates its surface as the window does. */
    private StreamingVideoMediaPlayer play(Intent intent)
    {
        StreamingVideoMediaPlayer player = Robolectric.buildActivity(StreamingVideoMediaPlayer.class, intent).setup().get();
        // Robolectric never creates the surface itself, so each callback registered on the fake
        // holder gets surfaceCreated with the view's own holder, as a window would do.
        SurfaceHolder holder = player.videoSurface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(player.videoSurface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        // Runs what surfaceCreated posted, so the media player is already started when play
        // returns.
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** Preferences: the decoder option off, i.e. system mode. */
    private void systemMode()
    {
        // commit writes at once, so the list reads system mode when the URL is confirmed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefKeyCodecOption", false).commit();
    }

    @Test
    public void openUrlPlaysTheStreamUntilItEnds() throws Exception
    {
        systemMode();
        Intent intent = openUrl(URL);
        assertEquals(StreamingVideoMediaPlayer.class.getName(), intent.getComponent().getClassName());
        StreamingVideoMediaPlayer player = play(intent);

        MediaPlayer media = player.mediaPlayer;
        assertEquals(DataSource.toDataSource(URL), shadowOf(media).getDataSource());
        // STARTED right after play, because the stream has no preparation delay and play idled the
        // looper.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).getState());
        assertEquals("00:03", ((TextView) player.findViewById(R.id.time_total)).getText().toString());
        assertEquals(3000, player.progressBar.getMax());

        // Idling 3100 ms passes the 3000 ms duration; completion is expected to finish the
        // activity and release its media player to null.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertTrue(player.isFinishing());
        assertNull(player.mediaPlayer);
        player.userExiting = true;             // ends its progress thread, which only back or del end
    }

    @Test
    public void theUrlPlayerNeedsSystemModeAndLeavesOnAPlaybackError() throws Exception
    {
        assertNull(openUrl(URL));              // the decoder option is on by default
        assertEquals("Please select decoding mode to system mode from preferences", ShadowToast.getTextOfLatestToast());

        systemMode();
        // The error fires 500 ms into playback; the assertions below expect the "Playback Error"
        // dialog with the message "URL not supported".
        stream.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        StreamingVideoMediaPlayer player = play(openUrl(URL));
        // 600 ms passes the 500 ms offset of the scheduled error.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Playback Error", shadowOf(error).getTitle().toString());
        assertEquals("URL not supported", shadowOf(error).getMessage().toString());
        // Not cancelable, so only the positive button leaves the dialog and finishes the player.
        assertFalse(shadowOf(error).isCancelable());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        assertNull(player.mediaPlayer);
        player.userExiting = true;
    }

    @Test
    public void aClosedPlayerNoLongerFollowsTheCallState() throws Exception
    {
        // Built and destroyed before the call state changes; a ringing call afterwards must leave
        // callStateText at "Idle", which shows destroy stopped it following the telephony state.
        StreamingVideoMediaPlayer player = Robolectric.buildActivity(StreamingVideoMediaPlayer.class, new Intent()).setup().destroy().get();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Idle", player.callStateText);
    }

    @Test
    public void anAddressTheMediaPlayerRefusesEndsInTheSameDialog() throws Exception
    {
        systemMode();
        String typo = "htp:/streams.example.invalid/live/quiet_rooms.mp4";
        // setDataSource for this address now throws the IOException, so the player fails while
        // opening the stream rather than during playback.
        ShadowMediaPlayer.addException(DataSource.toDataSource(typo), new IOException("refused"));
        StreamingVideoMediaPlayer player = play(openUrl(typo));
        // The loading dialog ends.
        assertTrue(Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 3000));

        // The refused address ends in the same error dialog as a playback error.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("URL not supported", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        player.userExiting = true;
    }
}
