/*
 * Starts the library screen: onCreate either forwards straight to the player activity, when
 * preferences say playback is on and the audio engine has started, or loads the library in a
 * background task that later calls addTabs to build the tabs. Shared preferences carry state
 * across these steps: PlayerModeEnded is cleared on create and set on destroy, and a stale
 * IsPlaybackOn flag is reset. The theme named in preferences sets the tab backgrounds once the
 * tabs exist and again on each resume. The static initNative sets up the command framework and
 * starts the native worker threads, keeping them in static fields.
 */
package com.pellatia.library;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TabHost;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

/**
 * Main UI activity, hosting tabs for browsing through the library.
 *
 * On startup, it checks whether a playback is already in progress.
 * If so, this activity simply jumps to Player UI and finishes immediately (without loading itself).
 * Otherwise it loads the library in the background and then sets up its tabs.
 *
 * @see Audio
 * @see FavoriteUI
 */
public class TabbedLibraryUI extends TabActivity {

    /**
     * Set only by addTabs, so it stays false when onCreate hands off to the player early or while
     * the loader is still running.
     */
    private boolean tabsReady = false;

    private SharedPreferences prefs;

    /**
     * Created and executed at the end of onCreate, only when the activity did not forward to the
     * player.
     */
    private LicenseCheckTask libraryLoader;

    /**
     * Package-visible and static so it outlives any one activity; null until initNative succeeds,
     * and set back to null if a later init returns null.
     */
    static CCommandFramework commandFramework = null;

    /**
     * Static like the other thread fields; each successful initNative call replaces the references
     * with newly created threads.
     */
    private static Thread avEngineThread = null;

    private static Thread aEngineThread = null;

    private static Thread ppmThread = null;

    private static Thread uieThread = null;

    private static Thread cfThread = null;


    /**
     * Returns false without creating any thread when the framework cannot be initialised;
     * otherwise creates five named threads, starts them in creation order and returns true.
     */
    public static boolean initNative(final Context context) {
        CTrackInfo.trace();

        commandFramework = AudioService.initFramework(context);
        if (commandFramework == null) {
            return false;
        }

        CTrackInfo.trace();

        // Initialize and start the native threads
        CTrackInfo.trace();
        avEngineThread = new Thread(new AvEngineThread(), "AV Engine native");
        aEngineThread = new Thread(new AudioEngineThread(), "AEngine native");
        ppmThread = new Thread(new PpmThread2(), "PPM native");
        uieThread = new Thread(new UieThread2(), "UIE native");
        cfThread = new Thread(new CrossfadeThread(), "CF native");

        avEngineThread.start();
        aEngineThread.start();
        ppmThread.start();
        uieThread.start();
        cfThread.start();

        CTrackInfo.trace();
        return true;
    }

    public final void applyTabTheme(final TabHost tabHost) {
        CTrackInfo.trace();
        // The empty default matches neither theme name, so with no theme stored the tabs keep the
        // background from their layout; both comparisons ignore case.
        final String strTheme = PreferenceManager.getDefaultSharedPreferences(this).getString (
                "prefKeyTheme", "");

        if (strTheme.equalsIgnoreCase("Deep Blue")) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().
                                                                                getDrawable(R.drawable.tabstyle_change_wh));
            }
            // getChildAt returns null for an index with no child, so this needs at least one tab
            // added, which is why onResume checks tabsReady first.
            tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundDrawable(
                                                          getResources().getDrawable(R.drawable.tabstyle_change_wh));
        } else if (strTheme.equalsIgnoreCase("Black Pearl")) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().
                                                                                getDrawable(R.drawable.tabstyle_change));
            }
            tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundDrawable(
                                                          getResources().getDrawable(R.drawable.tabstyle_change));
        }
        CTrackInfo.trace();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        CTrackInfo.trace();
        super.onCreate(savedInstanceState);

        // Lets the window appear over a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        CTrackInfo.trace();
        // Cleared here and set back to true in onDestroy, so the flag reads true only after this
        // activity has been destroyed.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PlayerModeEnded", false);
        editor.commit();

        BrowseState.applyOrientation(this);

        // With false, defaults from the preferences XML are written only the first time, before
        // applyTheme reads the theme setting.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        PreferencesUI.applyTheme(this);

        //check whether we are coming from the player
        Intent playerIntent;
        final Intent intent = getIntent();

        final boolean callFromSwitch = intent.getBooleanExtra("SwitchedToNormal", false);
        // Removed from the activity's intent so later reads of getIntent() no longer see the
        // switch marker.
        intent.removeExtra("SwitchedToNormal");
        if (!callFromSwitch) {
            CTrackInfo.trace();
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            //playback is on: jump to the player if the engine runs, else reset the flag
            if (AudioService.isPlaybackOn(sharedPref)) {
                // Playback marked on but engine not started means the flag is stale; the else
                // branch clears it and falls through to load the library.
                if (AudioService.engineStarted) {
                    // Falls back to the first entry of strarrSubList and id 0; the player class
                    // itself is chosen by CTrackInfo from the preferences and that id.
                    final String listName = sharedPref.getString (
                                                "PlayListName",
                                                getResources().getStringArray(
                                                                R.array.strarrSubList)[0]);
                    final int playlistId = sharedPref.getInt("PlayListId", 0);
                    playerIntent = new Intent();
                    playerIntent.setClassName (getString(R.string.strPackageName),
                                     CTrackInfo.getPlayerClassName(sharedPref, playlistId));
                    playerIntent.putExtra("PlayListName", listName);
                    playerIntent.putExtra("PlayListId", playlistId);
                    playerIntent.putExtra("CallFromNotification", 1);
                    startActivity(playerIntent);
                    // Finishing and returning before setContentView means no layout or loader is
                    // created, so tabsReady stays false.
                    finish();
                    CTrackInfo.trace();
                    return;
                } else {
                    final SharedPreferences.Editor playbackEditor = sharedPref.edit();
                    playbackEditor.putBoolean("IsPlaybackOn", false);
                    playbackEditor.commit();
                }
            }
        }

        setContentView(R.layout.library_tabbedmain);

        libraryLoader = new LicenseCheckTask(this, (byte) 0);
        libraryLoader.execute(new Context[] { this });
    }

    /**
     * Adds the two tabs. The loader calls this once the library is initialised, so the tab
     * children only open on a ready library.
     */
    final void addTabs() {
        // Entries 0 and 2 label the two tabs, so the array needs at least three entries.
        final String[] mainList = getResources().getStringArray(R.array.strarrMainList);

        final TabHost tabHost = getTabHost();
        final TabHost.OnTabChangeListener tablistener = new TabChangeListener(this);
        tabHost.setOnTabChangedListener(tablistener);

        Intent tabIntent;
        TabHost.TabSpec specAudio = tabHost.newTabSpec("Tag" + mainList[0]);
        // The ComponentName given to setComponent names the same class as setClassName, so both
        // calls target the Audio activity.
        ComponentName cn = new ComponentName(this.getString(R.string.strPackageName), "com.pellatia.library.Audio");
        tabIntent = new Intent();
        tabIntent.setClassName(this.getString(R.string.strPackageName), "com.pellatia.library.Audio");
        tabIntent.setComponent(cn);
        // Only the Audio tab gets a list name, the first strarrSubList entry; the FavoriteUI tab
        // below gets no extras.
        tabIntent.putExtra("PlayListName", getResources().getStringArray(R.array.strarrSubList)[0]);
        specAudio.setContent(tabIntent);
        specAudio.setIndicator(mainList[0], getResources().getDrawable(R.drawable.audio));
        tabHost.addTab(specAudio);

        TabHost.TabSpec specPL = tabHost.newTabSpec("Tag" + mainList[2]);
        cn = new ComponentName(this.getString(R.string.strPackageName), "com.pellatia.library.FavoriteUI");
        tabIntent = new Intent();
        tabIntent.setClassName(this.getString(R.string.strPackageName), "com.pellatia.library.FavoriteUI");
        tabIntent.setComponent(cn);
        specPL.setContent(tabIntent);
        specPL.setIndicator(mainList[2], getResources().getDrawable(R.drawable.playlist));
        tabHost.addTab(specPL);

        // Set before theming so that an onResume running from here on also re-applies the tab
        // backgrounds.
        tabsReady = true;
        applyTabTheme(tabHost);
        tabHost.setCurrentTab(0);

        CTrackInfo.trace();
        CTrackInfo.trace();
    }


    @Override
    protected void onDestroy() {
        CTrackInfo.trace();
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The service is stopped only when no playback is marked on, so ongoing playback keeps
        // running after the library closes.
        if (!AudioService.isPlaybackOn(sharedPrefs)) {
            CTrackInfo.trace();
            stopService(new Intent(this, AudioService.class));
        }

        CTrackInfo.trace();
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("PlayerModeEnded", true);
        editor.commit();

        super.onDestroy();
        CTrackInfo.trace();
    }

    @Override
    protected void onResume() {
        CTrackInfo.trace();
        // Re-reads preferences and re-applies orientation and theme on every resume, so settings
        // changed elsewhere take effect when returning here.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        BrowseState.applyOrientation(this);
        PreferencesUI.applyTheme(this);
        // Tabs exist only after the loader has built them; the early hand-off to the player skips
        // that, so theming must wait for tabsReady.
        if (tabsReady) {
            final TabHost tabHost = getTabHost();
            if (tabHost != null) {
                applyTabTheme(tabHost);
            }
        }
        super.onResume();
        CTrackInfo.trace();
    }

    @Override
    public void onStop() {
        // Only traces; no state is saved or released when the activity stops.
        CTrackInfo.trace();
        super.onStop();
        CTrackInfo.trace();
    }

}
