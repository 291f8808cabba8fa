package com.pellatia.library;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * The host's part of a run, which Android does on a device: the media on external storage, the
 * main looper, the services that the code starts and the activities of the launcher's tabs.
 */
public final class Host
{
    /** Puts the media made for the tests (src/test/resources/media) on the external storage. */
    public static File installMedia() throws IOException
    {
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

    /** Creates and starts the service of each intent that the code has started since the last call. */
    public static Service runStartedServices() throws InterruptedException
    {
        Service last = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName()))
                last = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
        }
        settle();
        return last;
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
        child.setup();
        ((ShadowActivityGroup) Shadows.shadowOf(launcher)).setCurrentActivity(child.get());
        settle();
        return child.get();
    }
}
