package com.pellatia.library;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellatia.utils.CCommandFramework;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The host's part of a run, which Android does on a device: the media on external storage, the
 * main looper, the services that the code starts and the activities of the launcher's tabs.
 */
public final class Host
{
    /** Puts the media made for the tests (src/test/resources/media) on the external storage, mounted. */
    public static File installMedia() throws IOException
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path src = Paths.get("src/test/resources/media");
        File root = new File(Environment.getExternalStorageDirectory(), "Music");
        try (Stream<Path> paths = Files.walk(src))
        {
            for (Path p : (Iterable<Path>) paths::iterator)
            {
                Path dst = root.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(dst);
                else if (!Files.exists(dst))
                    Files.copy(p, dst);
            }
        }
        return root;
    }

    /** Runs what the main looper has, and lets background work go on, for about a second. */
    public static void settle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The service that runs in this process: Android gives it every later start and binds clients to it. */
    private static ServiceController<AudioService> running;

    /**
     * Delivers each start that the code has made since the last call to the service, which is
     * created at the first; returns the service.
     */
    public static Service runStartedServices() throws InterruptedException
    {
        Service last = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            // Robolectric lists a bindService among the starts, which Android does not make of
            // it; PlayerUI binds with its reply messenger in the intent.
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())
                    && !intent.hasExtra("MessengerObj"))
                last = run(intent).startCommand(0, 1).get();
        }
        settle();
        return last;
    }

    // The running service, created for the intent when none runs in this application; its binder
    // is what bindService hands a client, and, as on Android, unbindService does not call
    // onServiceDisconnected.
    private static ServiceController<AudioService> run(Intent intent)
    {
        Application app = RuntimeEnvironment.getApplication();
        if (running == null || running.get().getApplication() != app)
        {
            running = Robolectric.buildService(AudioService.class, intent).create();
            ShadowApplication shadow = Shadows.shadowOf(app);
            shadow.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                    running.get().onBind(intent));
            shadow.setUnbindServiceCallsOnServiceDisconnected(false);
        }
        return running.withIntent(intent);
    }

    /** Starts the launcher as Android does and waits until its loader has built the tabs. */
    public static TabbedLibraryUI startLauncher() throws Exception
    {
        TabbedLibraryUI launcher = Robolectric.buildActivity(TabbedLibraryUI.class).setup().get();
        for (int i = 0; i < 600 && launcher.getTabHost().getCurrentTab() < 0; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        runStartedServices();
        return launcher;
    }

    /** Starts the activity of the launcher's current tab, as a child of the launcher. */
    public static Activity startTab(TabbedLibraryUI launcher) throws InterruptedException
    {
        TabHost host = launcher.getTabHost();
        Intent intent = Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        Class<? extends Activity> type;
        try
        {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
        org.robolectric.android.controller.ActivityController<? extends Activity> child =
                Robolectric.buildActivity(type, intent);
        ReflectionHelpers.setField(child.get(), "mParent", launcher);
        Shadows.shadowOf(child.get()).setParent(launcher);
        child.setup();
        ((ShadowActivityGroup) Shadows.shadowOf(launcher)).setCurrentActivity(child.get());
        settle();
        return child.get();
    }

    /** Clicks the view that shows the text in the windows on screen (menus, popups, dialogs). */
    public static void click(Activity activity, String text)
    {
        List<View> windows = ((ShadowWindowManagerImpl) Shadows.shadowOf(
                (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--)
        {
            View view = find(windows.get(i), text);
            while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View)
                view = (View) view.getParent();
            if (view != null)
            {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("nothing on screen shows " + text);
    }

    private static View find(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The texts of a list's rows, each as its adapter draws it. */
    public static List<String> rows(AbsListView list)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(StartLauncher.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /** Drags a row of a drag-and-drop list by its grabber (the row's image) and drops it on row to. */
    public static void drag(TouchListView list, int from, int to)
    {
        int height = list.getChildAt(0).getHeight();
        int y = rowCenter(list, from);
        // The row under the dragged copy's middle is the drop place.
        int drop = to > from ? rowCenter(list, to) + height : rowCenter(list, to);
        touch(list, new int[] { 10, 10, 10 }, new int[] { y, drop, drop });
    }

    /** Drags a row of a drag-and-drop list by its grabber and flings it to the right. */
    public static void fling(TouchListView list, int row)
    {
        int y = rowCenter(list, row);
        touch(list, new int[] { 10, 100, 200, 300 }, new int[] { y, y, y, y });
    }

    private static int rowCenter(ListView list, int row)
    {
        View child = show(list, row);
        return child.getTop() + child.getHeight() / 2;
    }

    // A finger down at the first point, moving through the others and up at the last, 10 ms apart
    private static void touch(View view, int[] x, int[] y)
    {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < x.length; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == x.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 10 * i, action, x[i], y[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of a list, scrolled into view first. */
    public static void tap(AbsListView list, int row)
    {
        list.performItemClick(show(list, row), row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    /** Long-presses a row of a list, scrolled into view first. */
    public static void longPress(AbsListView list, int row)
    {
        list.getOnItemLongClickListener().onItemLongClick(list, show(list, row), row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    /** The view of a row on screen, scrolled into view first. */
    public static View show(AbsListView list, int row)
    {
        if (row < list.getFirstVisiblePosition() || row > list.getLastVisiblePosition())
        {
            list.setSelection(row);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    /** Runs the main looper and lets background work go on until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        if (!waitFor(condition, 30000))
            throw new AssertionError("still waiting after 30 s");
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds, for
     * at most about ms; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException
    {
        long last = System.currentTimeMillis(), end = last + ms;
        while (!condition.getAsBoolean())
        {
            long now = System.currentTimeMillis();
            if (now > end)
                return false;
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            Thread.sleep(20);
        }
        return true;
    }

    /** Starts AudioService with ValidStart as the launcher does, and scans the media as the launcher's loader does. */
    public static ServiceController<AudioService> startService()
    {
        Context app = RuntimeEnvironment.getApplication();
        running = null;
        ServiceController<AudioService> controller = run(new Intent(app, AudioService.class)
                .putExtra("ValidStart", true)).startCommand(0, 1);
        AudioService.scanDrive(app);
        return controller;
    }

    /** The track ids of a list of the engine, in its order. */
    public static int[] tracks(int playlistId, String name)
    {
        CCommandFramework engine = AudioService.commandFramework;
        int[] ids = new int[Math.max(engine.Pellatia_Command_GetTrackCount(playlistId, name), 0)];
        engine.Pellatia_Command_GetTrackList(playlistId, name, 0, ids.length, ids, new int[ids.length]);
        return ids;
    }

    /**
     * Destroys the service as the system does once it is stopped. The engine is brought to rest
     * first, and the reports already on their way are handled while the service still runs.
     */
    public static void destroy(ServiceController<AudioService> controller) throws InterruptedException
    {
        if (AudioService.commandFramework != null)
            AudioService.commandFramework.Pellatia_Command_Stop(1);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        controller.destroy();
        running = null;
    }

    /** A player screen's reply messenger, which keeps every message the service sends it. */
    public static Messenger client(final List<Message> received)
    {
        return new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                received.add(Message.obtain(msg));
            }
        });
    }

    /** Binds to the service as a player screen does and registers the client (message 1); returns the service's messenger. */
    public static Messenger bind(AudioService service, Messenger client) throws RemoteException
    {
        Messenger server = new Messenger(service.onBind(new Intent(service, AudioService.class)));
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        server.send(register);
        ShadowLooper.idleMainLooper();
        return server;
    }

    /**
     * Static state outlives a test method: ends the engine and poll threads a former test left
     * running and puts the service's flags and the engine's modes back as a new process has them.
     */
    public static void newProcess() throws InterruptedException
    {
        CCommandFramework engine = new CCommandFramework();
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(
                t -> t.getName().endsWith(" native") || t.getName().equals("ServiceBackgroundThread")); i++)
        {
            engine.Pellatia_Command_TerminatePollUpdates();
            engine.Pellatia_Command_Terminate();
            Thread.sleep(50);
        }
        if (AudioService.updateExecutor != null)
            AudioService.updateExecutor.shutdownNow();
        AudioService.updateExecutor = null;
        AudioService.updateTimerRunning = false;
        AudioService.commandFramework = null;
        ReflectionHelpers.setStaticField(AudioService.class, "isServiceReady", false);
        AudioService.engineStarted = false;
        AudioService.playRequested = null;
        AudioService.uiConnected = false;
        AudioService.pendingStart = false;
        AudioService.shutdownRequested = false;
        AudioService.setPrimaryListener(null);
        AudioService.setSecondaryListener(null);
        StorageDiscovery.clearStoragePaths();
        FolderViewUI.resetState();
        AudioArtistUI.clearQueue();
        engine.Pellatia_Command_SetDecodingMode(100);
        engine.Pellatia_Command_SetRepeatMode(0);
        engine.Pellatia_Command_SetShuffleMode(0);
    }
}
