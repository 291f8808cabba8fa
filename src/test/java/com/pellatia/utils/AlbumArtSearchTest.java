/*
 * Covers the album-art search from the track menu to the saved art. Setup scans the installed
 * media into the engine and records the id of the track titled "Blue Hour". It writes three blank
 * PNGs, serves them from an ImageSearchServer whose address goes into the preferences, and reports
 * an active Wi-Fi network. search builds a TrackMenu on the gated PlayerUI, taps its first action,
 * and polls until a new toast or a started-for-result activity appears. One test opens the grid on
 * the found images, picks one and saves it; the other expects toasts for no match, a stopped
 * server and no network.
 */
package com.pellatia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AAImageGridView;
import com.pellatia.library.AudioService;
import com.pellatia.library.Host;
import com.pellatia.playerui.PlayerUI;
import com.pellatia.stubs.ImageSearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Issue 8, the album-art search: TrackMenu -> AlbumArtDownloadTask -> AAImageGridView -> pick ->
 * CTrackInfo.saveExternalAlbumArt -> the engine's SetExternalAlbumArt, against the image-search
 * stand-in over a folder of images made here. PlayerUI, whose long press builds the TrackMenu and
 * whose onActivityResult(9993) saves the pick, stays behind its licence gate with no track loaded,
 * so the menu is built on it for a track of the library, and the save is made with the arguments
 * PlayerUI passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtSearchTest
{
    /**
     * A new folder for each test, removed after it, so the served images never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder images = new TemporaryFolder();

    private Application app;
    private ImageSearchServer server;
    private CCommandFramework engine;
    private PlayerUI player;
    /**
     * Set during setup to the id whose title is "Blue Hour"; stays 0 if no scanned track has that
     * title.
     */
    private int blueHour;

    @Before
    public void libraryImagesAndServer() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Host.installMedia();
        // The engine is started directly rather than through the service, then filled by the drive
        // scan.
        engine = AudioService.initFramework(app);
        AudioService.scanDrive(app);
        CTrackInfo info = new CTrackInfo();
        // Ids are tried from 1 upward and the loop stops at the first one GetTrackInfo rejects, so
        // only ids contiguous from 1 are checked.
        for (int id = 1; engine.Pellatia_Command_GetTrackInfo(id, info) == 0; id++)
            if (info.m_sTitle.equals("Blue Hour"))
                blueHour = id;

        // Two names begin with the album in lower case and one does not; the album search expects
        // exactly the two quiet_rooms images, sized 40x56 and 64x48.
        image("quiet_rooms_cover.png", 64, 48);
        image("quiet_rooms_back.png", 40, 56);
        image("first_light_front.png", 50, 30);
        // Built on the image folder and 0; the address written to the preferences is read after
        // start, so it is the one the running server reports.
        server = new ImageSearchServer(images.getRoot(), 0);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.prefKeyAASearchServer), server.getAddress()).commit();
        // The search checks for an active network first; without this network info the no-internet
        // message would be shown instead of a search.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The player, behind its gate (the trial-expired dialog).
        player = Robolectric.buildActivity(PlayerUI.class, new Intent(app, PlayerUI.class)).setup().get();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private void image(String name, int width, int height) throws Exception
    {
        // A black RGB image of the given size; only its dimensions matter, as the size list the
        // task reports.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", images.newFile(name));
    }

    /** "Search album art" in the track menu; waits for the task's grid or message. */
    private ShadowActivity.IntentForResult search(String title, String album) throws Exception
    {
        // Built directly on the player, anchored at its spectrum view, for the library track,
        // because the gated PlayerUI has no track loaded to long-press.
        TrackMenu menu = new TrackMenu(player.findViewById(R.id.spectrum_view), player, blueHour, title, album,
                engine, 0, 0);
        ((ViewGroup) menu.actionPopup.popupWindow.getContentView().findViewById(R.id.tracks)).getChildAt(0).performClick();
        // Counting first means only a toast from this search ends the wait, not an earlier one.
        int toasts = ShadowToast.shownToastCount();
        // At most 600 rounds of 50 ms, about 30 seconds, each running the main looper so the
        // task's results are delivered.
        for (int i = 0; i < 600 && ShadowToast.shownToastCount() == toasts
                && shadowOf(player).peekNextStartedActivityForResult() == null; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Taking the started activity clears it, so the next search starts with nothing pending;
        // null means the search ended in a toast.
        return shadowOf(player).getNextStartedActivityForResult();
    }

    private static View clickable(View v)
    {
        // Returns the first view with a click listener, depth-first, or null when the subtree has
        // none.
        if (v.hasOnClickListeners())
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void anAlbumSearchGivesItsImagesAndThePickedOneBecomesTheTrackArt() throws Exception
    {
        ShadowActivity.IntentForResult started = search("Blue Hour", "Quiet Rooms");

        assertEquals(9993, started.requestCode);
        assertEquals(AAImageGridView.class.getName(), started.intent.getComponent().getClassName());
        String dir = CTrackInfo.getExternalAlbumDir();
        assertEquals(2, started.intent.getIntExtra(AAImageGridView.countKey, 0));
        // The downloaded images are saved as numbered temp files in the album-art folder, each
        // path followed by a semicolon.
        assertEquals(dir + "0_Temp.jpg;" + dir + "1_Temp.jpg;", started.intent.getStringExtra(AAImageGridView.pathsKey));
        // Sizes are width x height in the same order as the paths, so 0_Temp is the 40x56 image
        // and 1_Temp the 64x48 one.
        assertEquals("40x56;64x48;", started.intent.getStringExtra(AAImageGridView.sizeKey));

        // The grid's first opening in a process, its load task let run as soon as it is started.
        ReflectionHelpers.setStaticField(AAImageGridView.class, "gridWidth", 0);
        // Zeroing the cached grid size makes the grid measure its cells afresh, as on its first
        // opening in a process.
        ReflectionHelpers.setStaticField(AAImageGridView.class, "gridHeight", 0);
        // Tasks now run on the calling thread inside execute, so the grid's images are loaded
        // without waiting for a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AAImageGridView grid = Robolectric.buildActivity(AAImageGridView.class, started.intent).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.ImageGrid);
        ShadowLooper.idleMainLooper();
        assertEquals(2, cells.getChildCount());
        // Two columns: each loaded bitmap is scaled to half the display width, for example 160
        // pixels on a 320-pixel-wide display.
        int cell = grid.getWindowManager().getDefaultDisplay().getWidth() / 2;
        for (int i = 0; i < 2; i++)
        {
            ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) cells.getChildAt(i)).getChildAt(0)).getChildAt(0);
            assertEquals(cell, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        }
        // The second cell is the 1_Temp image; the click reports result 999 with its path and the
        // track id.
        clickable(cells.getChildAt(1)).performClick();
        assertEquals(999, shadowOf(grid).getResultCode());
        Intent picked = shadowOf(grid).getResultIntent();
        assertEquals(dir + "1_Temp.jpg", picked.getStringExtra(AAImageGridView.selPathKey));
        assertEquals(blueHour, picked.getIntExtra("lptTrackId", -1));

        // What PlayerUI.onActivityResult(9993, 999) does for the track it has loaded.
        CTrackInfo.saveExternalAlbumArt(player, blueHour, "Blue Hour", picked.getStringExtra(AAImageGridView.selPathKey),
                engine, (Integer) ReflectionHelpers.getField(player, "artWidth"),
                (Integer) ReflectionHelpers.getField(player, "artHeight"), 0);

        // Saved art is named id_title_thumb and id_title_main in the album folder, for example dir
        // + "3_Blue Hour_thumb.jpg" for id 3; track info field 7 then returns the thumb path.
        String thumb = dir + blueHour + "_Blue Hour_thumb.jpg";
        assertTrue(new File(thumb).length() > 0);
        assertTrue(new File(dir + blueHour + "_Blue Hour_main.jpg").length() > 0);
        assertEquals(thumb, engine.Pellatia_Command_GetTrackInfo(blueHour, 7, ""));
    }

    @Test
    public void searchesThatFindNothingEndInTheTaskMessages() throws Exception
    {
        // The cases are ordered: the server is stopped only after the no-match case, and the
        // network is removed last.
        assertNull(search("Paper", "Second Wind"));          // no image of that album
        assertEquals(app.getString(R.string.strWarningAAFindFailed), ShadowToast.getTextOfLatestToast());

        server.stop();
        assertNull(search("Blue Hour", "Quiet Rooms"));      // the server is down
        // A second toast in all shows the stopped server gave exactly one new message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.strWarningAAFindFailed), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the task reports no internet instead of contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);   // no network
        assertNull(search("Blue Hour", "Quiet Rooms"));
        assertEquals(app.getString(R.string.strWarningNoInternet), ShadowToast.getTextOfLatestToast());
    }
}
