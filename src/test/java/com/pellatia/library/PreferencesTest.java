/*
 * Tests the settings screen by opening PreferencesUI with an EnableCodecFlag extra and calling
 * each preference's performClick by reflection, as the screen's list would on a tap. Choices and
 * typed values go through the latest dialog. Results are read from the default shared preferences,
 * the broadcasts the application sent, toasts and static fields of CCommandFramework. The static
 * primary listener of AudioService is cleared after each test.
 */
package com.pellatia.library;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: theme, sleep timer, lock screen, cross-fade and gapless, decoding mode and
 * the tab selection, each through its preference as the user taps it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
    /**
     * The application's default preferences, the same store the screen writes to.
     */
    SharedPreferences prefs;

    @Before
    public void setUp()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void noListenerLeft()
    {
        // The listener is set through a static method, so it is cleared here to keep one test's
        // screen out of the next.
        AudioService.setPrimaryListener(null);
    }

    /**
     * codecFlag 0 leaves the background option disabled; idling runs setup work posted during
     * creation.
     */
    static PreferencesUI open(int codecFlag)
    {
        Intent intent = new Intent().putExtra("EnableCodecFlag", codecFlag);
        PreferencesUI ui = Robolectric.buildActivity(PreferencesUI.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return ui;
    }

    static Preference pref(PreferencesUI ui, String key)
    {
        return ui.getPreferenceManager().findPreference(key);
    }

    /** A tap on the preference's row: what the screen's list does with the click. */
    static void tap(Preference p)
    {
        // performClick(PreferenceScreen) is not public, so it is called by reflection with a null
        // screen.
        ReflectionHelpers.callInstanceMethod(p, "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, null));
        ShadowLooper.idleMainLooper();
    }

    static void choose(ListPreference p, String value)
    {
        tap(p);
        // Clicks the dialog item at the value's index among the entries; a value not among them
        // gives -1.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(p.findIndexOfValue(value));
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog's edt_url field, presses the given button and runs what it posted.
     */
    static void enter(String text, int button)
    {
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_url)).setText(text);
        d.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every broadcast sent in this test, in order, so the last element is the latest one sent.
     */
    static List<String> broadcasts()
    {
        List<String> actions = new ArrayList<String>();
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            actions.add(i.getAction());
        return actions;
    }

    /**
     * Reads a static int field of the engine wrapper by name.
     */
    static int engine(String field)
    {
        return ReflectionHelpers.<Integer>getStaticField(CCommandFramework.class, field);
    }

    @Test
    public void themeChosenIsAppliedWhenAScreenResumes() throws Exception
    {
        PreferencesUI ui = open(1);
        choose((ListPreference) pref(ui, "prefKeyTheme"), "Deep Blue");
        assertEquals("Deep Blue", prefs.getString("prefKeyTheme", ""));

        EffectBnTUI screen = Robolectric.buildActivity(EffectBnTUI.class).setup().get();
        // The test expects the Deep Blue choice to give Theme_White on a screen created
        // afterwards.
        assertEquals(R.style.Theme_White, (int) ReflectionHelpers.<Integer>callInstanceMethod(screen, "getThemeResId"));
    }

    @Test
    public void sleepTimerTakesTheMinutesTypedAndStartsTheTimer() throws Exception
    {
        PreferencesUI ui = open(1);
        CheckBoxPreference timer = (CheckBoxPreference) pref(ui, ui.getString(R.string.prefKeyTimer));

        tap(timer);
        // The field starts at 10 and the prompt text is the sleep-timer label.
        assertEquals("10", ((EditText) dialog().findViewById(R.id.edt_url)).getText().toString());
        assertEquals(ui.getString(R.string.sptSleepTimer), ((TextView) dialog().findViewById(R.id.txtURL)).getText().toString());
        // A valid value is stored as a string, checks the box, broadcasts the timer command, shows
        // the minutes in a toast and closes the settings screen.
        enter("5", DialogInterface.BUTTON_POSITIVE);

        assertEquals("5", prefs.getString("prefKeySleepTimer", ""));
        assertTrue(timer.isChecked());
        assertTrue(broadcasts().contains(AudioService.actionTimerCommand));
        assertTrue(ShadowToast.showedToast("Playback stops in 5 minutes."));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void sleepTimerRules() throws Exception
    {
        PreferencesUI ui = open(1);
        CheckBoxPreference timer = (CheckBoxPreference) pref(ui, ui.getString(R.string.prefKeyTimer));

        // Out of 1..99 (the field takes two digits): refused, nothing stored.
        tap(timer);
        // 0 is outside 1..99, so an error toast shows and the key stays unset.
        enter("0", DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast(ui.getString(R.string.sptSleepTimerError)));
        assertFalse(timer.isChecked());
        assertEquals("none", prefs.getString("prefKeySleepTimer", "none"));

        // Not a number, or Cancel: the timer is cleared.
        tap(timer);
        // Text that is not a number clears the stored value to an empty string.
        enter("ten", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getString("prefKeySleepTimer", "none"));
        prefs.edit().putString("prefKeySleepTimer", "7").commit();
        tap(timer);
        assertEquals("7", ((EditText) dialog().findViewById(R.id.edt_url)).getText().toString());
        // Cancel clears the value even though it matches the stored one, and no timer command has
        // been broadcast so far in this test.
        enter("7", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", prefs.getString("prefKeySleepTimer", "none"));
        assertFalse(broadcasts().contains(AudioService.actionTimerCommand));

        // Unchecking a running timer cancels it.
        timer.setChecked(true);
        // The box was checked, so this tap unchecks it, shows the turn-off toast and broadcasts
        // the cancel action.
        tap(timer);
        assertTrue(ShadowToast.showedToast(ui.getString(R.string.strTimerTurnOffMsg)));
        assertTrue(broadcasts().contains(AudioService.actionTimerCancel));
    }

    @Test
    public void lockScreenPreferenceRegistersAndUnregistersTheLockScreen() throws Exception
    {
        PreferencesUI ui = open(1);
        CheckBoxPreference lock = (CheckBoxPreference) pref(ui, ui.getString(R.string.prefKeyLockScreen));
        // The lock-screen box starts checked; each tap flips the stored boolean and broadcasts
        // unregister or register to match.
        assertTrue(lock.isChecked());

        tap(lock);
        assertFalse(prefs.getBoolean(ui.getString(R.string.prefKeyLockScreen), true));
        assertEquals(AudioService.actionLockScreenUnregister, broadcasts().get(broadcasts().size() - 1));

        tap(lock);
        assertTrue(prefs.getBoolean(ui.getString(R.string.prefKeyLockScreen), false));
        assertEquals(AudioService.actionLockScreenRegister, broadcasts().get(broadcasts().size() - 1));
    }

    @Test
    public void crossfadeSecondsGoToTheEngineAndZeroMeansGapless() throws Exception
    {
        PreferencesUI ui = open(1);
        ListPreference crossfade = (ListPreference) pref(ui, "prefKeyCrossfadingDuration");

        // 2 seconds go to the engine's cross-fade field with gapless 0; 0 seconds turns gapless on
        // instead.
        choose(crossfade, "2");
        assertEquals("2", prefs.getString("prefKeyCrossfadingDuration", ""));
        assertEquals(2, engine("crossFadeSecond"));
        assertEquals(0, engine("gaplessPlayback"));

        choose(crossfade, "0");
        assertEquals(0, engine("crossFadeSecond"));
        assertEquals(1, engine("gaplessPlayback"));

        // No other cross-fade setting is offered: nothing would read it.
        assertNull(pref(ui, "prefKeyCrossfadingSecond"));
    }

    @Test
    public void gaplessTurnsCrossfadeOffAndBack() throws Exception
    {
        // A stored cross-fade of 2 lets the second tap show it comes back from the preference.
        prefs.edit().putString("prefKeyCrossfadingDuration", "2").commit();
        PreferencesUI ui = open(1);
        Preference gapless = pref(ui, "prefKeyGaplessPlayback");
        Preference crossfade = pref(ui, "prefKeyCrossfadingDuration");

        // Gapless on disables the cross-fade preference and sets the engine to gapless with 0
        // seconds; off restores the 2 seconds.
        tap(gapless);
        assertTrue(prefs.getBoolean("prefKeyGaplessPlayback", false));
        assertFalse(crossfade.isEnabled());
        assertEquals(1, engine("gaplessPlayback"));
        assertEquals(0, engine("crossFadeSecond"));

        tap(gapless);
        assertTrue(crossfade.isEnabled());
        assertEquals(0, engine("gaplessPlayback"));
        assertEquals(2, engine("crossFadeSecond"));
    }

    @Test
    public void decodingModeAndTabRules() throws Exception
    {
        // The background option needs the codec flag; a changed decoding mode is noted on Back.
        assertFalse(pref(open(0), "prefKeyBackground").isEnabled());
        PreferencesUI ui = open(1);
        assertTrue(pref(ui, "prefKeyBackground").isEnabled());
        // Toggling the decoding mode and then pressing Back shows the mode-change toast.
        tap(pref(ui, "prefKeyCodecOption"));
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.showedToast(ui.getString(R.string.strDecodingModeChangeMsg)));

        // The tab choices are the sub-lists after the first, under prefKeyTab2..4.
        PreferenceScreen tabs = (PreferenceScreen) pref(ui, "prefKeySelTabs");
        // Three tab entries; entry 1 is keyed prefKeyTab3 and titled Albums, and a tap turns it
        // off from its default of true.
        assertEquals(3, tabs.getPreferenceCount());
        Preference albums = tabs.getPreference(1);
        assertEquals("prefKeyTab3", albums.getKey());
        assertEquals("Albums", albums.getTitle().toString());
        tap(albums);
        assertFalse(prefs.getBoolean("prefKeyTab3", true));
    }
}
