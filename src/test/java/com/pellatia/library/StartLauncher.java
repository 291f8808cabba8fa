/*
 * Installs the media and starts the tabbed launcher and its audio tab through Host. It prints the
 * labels of the two tabs it looks up and the text of every grid cell. texts() flattens a view tree
 * into text by recursion, and the one assertion is that both tab tags exist.
 */
package com.pellatia.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellatia.ap.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher on the media made for the purpose, as Android starts it; prints what
 * the screen then shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher
{
    /**
     * A TextView gives its own text and a ViewGroup joins its children's texts with spaces in
     * child order. Any other view gives an empty string, which can leave double spaces inside the
     * result since trim only removes them at the ends.
     */
    static String texts(View v)
    {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void start() throws Exception
    {
        Host.installMedia();
        TabbedLibraryUI launcher = Host.startLauncher();
        TabHost tabs = launcher.getTabHost();
        List<String> tabNames = new ArrayList<String>();
        // A tag with no tab spec is skipped, so the size check at the end fails when either tab is
        // missing.
        for (String tag : new String[] { "TagAudio", "TagPlaylists" })
            if (Shadows.shadowOf(tabs).getSpecByTag(tag) != null)
                tabNames.add(Shadows.shadowOf(Shadows.shadowOf(tabs).getSpecByTag(tag)).getIndicatorLabel());
        System.out.println("Tabs: " + tabNames + ", showing " + tabs.getCurrentTabTag());

        Audio audio = (Audio) Host.startTab(launcher);
        GridView grid = (GridView) audio.findViewById(R.id.audio_grid);
        ListAdapter adapter = grid.getAdapter();
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            cells.add(texts(adapter.getView(i, null, grid)));
        System.out.println("Library: " + cells);

        assertEquals(2, tabNames.size());
    }
}
