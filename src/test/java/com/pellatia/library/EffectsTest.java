/*
 * Robolectric tests that drive the equalizer screen and the bass and treble screen through
 * touches, clicks and dialogs. They check the stored preferences, the static fields of
 * CCommandFramework read by reflection, and the computed curve. Each test starts from flat engine
 * settings and idles the main looper after each action, so that posted work has run before the
 * assertions. Helpers open the screens, find band bars by id, wait for the background curve task,
 * and reach dialogs and toasts through Robolectric's shadows.
 */
package com.pellatia.library;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.MenuEntry;
import com.pellatia.utils.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The graphic EQ and the bass/treble screens: on/off, band drags, knobs, presets, the curve, and
 * the rule that the effects exclude each other.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest
{
    /**
     * Default preferences of the test application, where the effect screens keep their settings.
     */
    SharedPreferences prefs;

    @Before
    public void flatEngine()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The engine's effect state is static: start each test from flat settings.
        new CCommandFramework().Pellatia_Command_ComputeGraphData(new int[9], new int[1024], 4);
        // Bass, treble and the SW flag are zeroed as well, so an earlier test's values cannot show
        // up in engine assertions.
        new CCommandFramework().Pellatia_Command_SetBassValue(0);
        new CCommandFramework().Pellatia_Command_SetTrebleValue(0);
        new CCommandFramework().Pellatia_Command_SetSW(0);
    }

    static int[] engineBands()
    {
        // Reads the engine's private static band array by name, to compare its entries with what
        // the screens show.
        return ReflectionHelpers.getStaticField(CCommandFramework.class, "eqBands");
    }

    static float engine(String field)
    {
        // Any numeric static field is read as a float, so assertions can compare it with a delta.
        return ((Number) ReflectionHelpers.getStaticField(CCommandFramework.class, field)).floatValue();
    }

    void storeBands(int... bands)
    {
        // Stores a 9-band setting as a count key plus one value key per band, ready for the screen
        // to load when it opens.
        SharedPreferences.Editor e = prefs.edit().putInt("effectsBandCount", 9);
        for (int i = 0; i < 9; i++)
            e.putInt("effectsBandValue_" + i, bands[i]);
        e.commit();
    }

    static int[] curve(EffectGeqUI ui) throws InterruptedException
    {
        // The curve is computed off the UI thread; wait until the task has handed it back.
        for (int i = 0; i < 400 && ReflectionHelpers.<Boolean>getField(ui.graphView, "bRunning"); i++)
        {
            // Polls for at most 400 rounds of 25 ms, about ten seconds. Each round idles the main
            // looper so the result the task posts back gets handled.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Fails the test if the task is still running after the wait.
        assertFalse(ReflectionHelpers.<Boolean>getField(ui.graphView, "bRunning"));
        return ReflectionHelpers.getField(ui.graphView, "iMagnitudes");
    }

    static void touch(View v, int action, float x, float y)
    {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same; the trailing 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static EffectGeqUI openGeq()
    {
        EffectGeqUI ui = Robolectric.buildActivity(EffectGeqUI.class).setup().get();
        ShadowLooper.idleMainLooper();
        return ui;
    }

    static VerticalSeekBar band(EffectGeqUI ui, int i)
    {
        // The nine band bars have the ids 10 to 18.
        return (VerticalSeekBar) ui.findViewById(10 + i);
    }

    static void click(EffectGeqUI ui, int id)
    {
        ui.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> items(AlertDialog d)
    {
        List<String> out = new ArrayList<String>();
        // The preset dialog's adapter holds MenuEntry items, whose titles are the names shown.
        for (int i = 0; i < d.getListView().getAdapter().getCount(); i++)
            out.add(((MenuEntry) d.getListView().getAdapter().getItem(i)).title.toString());
        return out;
    }

    static void pick(AlertDialog d, int position)
    {
        // Clicks a list item through the dialog's shadow, then lets posted work run.
        Shadows.shadowOf(d).clickOnItem(position);
        ShadowLooper.idleMainLooper();
    }

    static void save(AlertDialog d, String name)
    {
        ((EditText) d.findViewById(R.id.edt_url)).setText(name);
        // Types the name into the dialog's field, then confirms with the positive button.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static boolean toasted(String text)
    {
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    File presetFile(String name) throws Exception
    {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".peq");
    }

    void writePreset(String name, int... bands) throws Exception
    {
        // A preset file has 9 bytes, one signed gain per band, and is named after the preset with
        // a .peq extension in the app's files directory.
        byte[] b = new byte[9];
        for (int i = 0; i < 9; i++)
            b[i] = (byte) bands[i];
        FileOutputStream out = new FileOutputStream(presetFile(name));
        out.write(b);
        out.close();
    }

    // ---- the graphic EQ ----

    @Test
    public void geqOnOffSwitchesTheEqualizerAndItsCurve() throws Exception
    {
        // With nine bands over 1024 points, band 4 lands at index 512, so that point shows its +3.
        storeBands(0, 0, 0, 0, 3, 0, 0, 0, 0);
        EffectGeqUI ui = openGeq();
        // Waits for the curve computed at start-up, so the next call reads the one the click
        // triggers.
        curve(ui);

        click(ui, R.id.egequi_tbOnOff);
        assertTrue(EffectsPreferences.isEqEnabled(prefs));
        // With the EQ on, the stored gain lifts the middle of the curve and reaches the engine.
        assertTrue(curve(ui)[512] > 0);
        assertEquals(3, engineBands()[4]);

        click(ui, R.id.egequi_tbOnOff);
        assertFalse(EffectsPreferences.isEqEnabled(prefs));
        // With the EQ off, every point of the curve is zero.
        assertArrayEquals(new int[1024], curve(ui));
    }

    @Test
    public void bandDragIsAppliedOnRelease() throws Exception
    {
        EffectGeqUI ui = openGeq();
        curve(ui);
        VerticalSeekBar bar = band(ui, 3);
        TextView value = (TextView) bar.getTag();

        // Down at mid height, then a move above the top, which trackTouchEvent maps to the
        // maximum. The label shows 6, and the later asserts fit progress = gain + 6: gain 0 is
        // progress 6 and gain 5 is progress 11.
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, 10, -5);
        // During the drag only the value label follows. The preferences and the on flag change on
        // release.
        assertEquals("6", value.getText().toString());
        assertEquals(0, EffectsPreferences.getBandValues(prefs)[3]);
        assertFalse(EffectsPreferences.isEqEnabled(prefs));

        touch(bar, MotionEvent.ACTION_UP, 10, -5);

        // Releasing stores the gain, turns the EQ on, sends the gain to the engine and marks the
        // preset name as unsaved.
        assertEquals(6, EffectsPreferences.getBandValues(prefs)[3]);
        assertTrue(EffectsPreferences.isEqEnabled(prefs));
        // Band 3 lies at index 384, which is 3 × 128, where 128 is the spacing that puts band 4 at
        // 512.
        assertTrue(curve(ui)[384] > 0);
        assertEquals(6, engineBands()[3]);
        assertEquals(ui.getString(R.string.strUnSavedPreset), ((Button) ui.findViewById(R.id.effect_ib_preset)).getText().toString());
    }

    @Test
    public void graphDrawsTheCurveOfTheBandGains() throws Exception
    {
        storeBands(-6, 0, 0, 0, 6, 0, 0, 0, 0);
        prefs.edit().putBoolean("effectsEQFlag", true).commit();
        EffectGeqUI ui = openGeq();

        // Nine bands over 1024 points: band 0 at the left end, band 4 in the middle.
        int[] curve = curve(ui);
        // Finds the first index of the lowest and of the highest curve point.
        int low = 0, high = 0;
        for (int i = 0; i < curve.length; i++)
        {
            if (curve[i] < curve[low])
                low = i;
            if (curve[i] > curve[high])
                high = i;
        }
        // Band 0's -6 gives the minimum at the very left, and band 4's +6 puts the peak within 8
        // points of the middle.
        assertEquals(0, low);
        assertTrue("peak at " + high, Math.abs(high - 512) < 8);
        assertTrue(curve[0] < 0 && curve[512] > 0);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing into a bitmap only checks that the graph view renders the curve without
        // throwing.
        ui.graphView.draw(new android.graphics.Canvas(bitmap));
    }

    @Test
    public void loadingAPresetAppliesItsGains() throws Exception
    {
        writePreset("Mine", 1, 1, 1, 1, 1, 1, 1, 1, 1);
        EffectGeqUI ui = openGeq();
        // The preset list starts with the 10 built-in names from the string array, and the user's
        // files follow them.
        click(ui, R.id.effect_ib_preset);
        List<String> names = items(dialog());
        assertEquals(Arrays.asList(ui.getResources().getStringArray(R.array.strarrEffects)), names.subList(0, 10));
        assertEquals("Mine", names.get(10));

        // Item 5 is the built-in Bass boost preset, whose gains are checked below.
        pick(dialog(), 5);

        byte[] bassBoost = { 5, 4, 1, 0, 0, -4, -2, 0, 0 };
        assertArrayEquals(bassBoost, EffectsPreferences.getBandValues(prefs));
        assertEquals("Bass boost", EffectsPreferences.getEqName(prefs));
        assertTrue(EffectsPreferences.isEqEnabled(prefs));
        assertEquals(5, engineBands()[0]);
        assertEquals(-4, engineBands()[5]);
        // Gain 5 shows as progress 11 on band 0.
        assertEquals(11, band(ui, 0).getProgress());
        assertEquals("Bass boost", ((Button) ui.findViewById(R.id.effect_ib_preset)).getText().toString());
    }

    @Test
    public void savingAPresetWritesItUnderTheNameGiven() throws Exception
    {
        EffectGeqUI ui = openGeq();
        VerticalSeekBar bar = band(ui, 2);
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f);
        // Releasing below the bar gives progress 0, which is gain -6. That value is then found at
        // byte 2, band 2, of the saved file.
        touch(bar, MotionEvent.ACTION_UP, 10, bar.getHeight() + 5);

        click(ui, R.id.effect_ib_save);
        AlertDialog d = dialog();
        // Before anything is typed, the name field holds a generated name.
        assertEquals("GEQ_PRESET_0", ((EditText) d.findViewById(R.id.edt_url)).getText().toString());
        save(d, "Evening");

        assertEquals(9, presetFile("Evening").length());
        assertEquals(-6, java.nio.file.Files.readAllBytes(presetFile("Evening").toPath())[2]);
        assertEquals("Evening", EffectsPreferences.getEqName(prefs));
        assertEquals("Evening", ((Button) ui.findViewById(R.id.effect_ib_preset)).getText().toString());

        // A fresh screen lists the new file, which shows that presets are read from disk.
        click(openGeq(), R.id.effect_ib_preset);
        assertTrue(items(dialog()).contains("Evening"));
    }

    @Test
    public void removingAPresetDeletesItsFileAndFallsBackToTheFlatOne() throws Exception
    {
        writePreset("Mine", 2, 2, 2, 2, 2, 2, 2, 2, 2);
        storeBands(2, 2, 2, 2, 2, 2, 2, 2, 2);
        EffectsPreferences.saveEqName(prefs, "Mine");
        EffectGeqUI ui = openGeq();

        click(ui, R.id.effect_ib_remove);
        // Only user presets are offered for removal.
        assertEquals(Arrays.asList("Mine"), items(dialog()));
        pick(dialog(), 0);

        assertFalse(presetFile("Mine").exists());
        // Removing the current preset leaves the 10 built-ins and resets the name to Custom. The
        // gains go back to flat, shown as progress 6, which is gain 0.
        assertEquals(10, ui.presets.size());
        assertEquals("Custom", EffectsPreferences.getEqName(prefs));
        assertArrayEquals(new byte[9], EffectsPreferences.getBandValues(prefs));
        assertEquals(6, band(ui, 0).getProgress());
    }

    @Test
    public void presetRules() throws Exception
    {
        writePreset("Mine", 2, 2, 2, 2, 2, 2, 2, 2, 2);
        EffectGeqUI ui = openGeq();

        // Flat gains are not saved.
        click(ui, R.id.effect_ib_save);
        assertNull(ShadowDialog.getLatestDialog());

        // An empty name saves nothing.
        VerticalSeekBar bar = band(ui, 0);
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 10, -5);
        click(ui, R.id.effect_ib_save);
        save(dialog(), "");
        assertTrue(toasted(ui.getString(R.string.strWarningNoTextEntered)));
        // The refused save leaves the 10 built-ins plus Mine.
        assertEquals(11, ui.presets.size());

        // The name of a saved preset overwrites it in place.
        click(ui, R.id.effect_ib_save);
        save(dialog(), "Mine");
        assertTrue(toasted(ui.getString(R.string.strPresetOverwritten)));
        assertEquals(11, ui.presets.size());
        // Band 0 was dragged to the top, gain 6, which replaced the 2 that Mine held.
        assertEquals(6, java.nio.file.Files.readAllBytes(presetFile("Mine").toPath())[0]);

        // With no saved preset there is nothing to remove.
        assertTrue(presetFile("Mine").delete());
        // A new screen is opened so that the preset list is read again after the file was deleted.
        click(openGeq(), R.id.effect_ib_remove);
        assertTrue(toasted(ui.getString(R.string.strNoPresetToRemoveMsg)));
    }

    @Test
    public void backWithUnsavedGainsOffersToSaveAndCancelDiscards() throws Exception
    {
        EffectGeqUI ui = openGeq();
        VerticalSeekBar bar = band(ui, 0);
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, 10, -5);

        // With unsaved gains, back is not handled as a plain back: onKeyDown returns false and a
        // dialog offers to save.
        assertFalse(ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog d = dialog();
        // The negative button discards: the screen finishes and the flat gains stay stored.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ui.isFinishing());
        assertArrayEquals(new byte[9], EffectsPreferences.getBandValues(prefs));
    }

    // ---- bass and treble ----

    static EffectBnTUI openBnT()
    {
        // Builds the bass and treble screen and lets its posted start-up work run.
        EffectBnTUI ui = Robolectric.buildActivity(EffectBnTUI.class).setup().get();
        ShadowLooper.idleMainLooper();
        return ui;
    }

    static View knob(EffectBnTUI ui, int id)
    {
        // Each knob group holds a knob view with the same inner id, found inside the group.
        return ui.findViewById(id).findViewById(R.id.eui_tvKnob);
    }

    static void turn(View knob, float x, float y)
    {
        // Down and up at the same point, then idling so the value the knob sets has been applied.
        touch(knob, MotionEvent.ACTION_DOWN, x, y);
        touch(knob, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bassKnobSetsTheBassAndTurnsToneOn() throws Exception
    {
        EffectBnTUI ui = openBnT();
        View bass = knob(ui, R.id.ebntui_bass);

        // The top centre of the knob gives 50, half of its travel, as the asserts below show.
        turn(bass, bass.getWidth() / 2f, 0);

        // The value is stored, tone is switched on, and the engine gets the same 50.
        assertEquals(50f, EffectsPreferences.getBassValue(prefs), 0);
        assertTrue(EffectsPreferences.isToneEnabled(prefs));
        assertEquals(50f, engine("bassValue"), 0);
        assertEquals("50", ((TextView) ui.findViewById(R.id.ebntui_bass).findViewById(R.id.eui_tvValue)).getText().toString());
    }

    @Test
    public void knobsBackToZeroTurnToneOff() throws Exception
    {
        // Starts with bass 30 and tone on, so that returning to 0 has something to switch off.
        prefs.edit().putFloat("effectsBassValue", 30).putBoolean("effectsToneFlag", true).commit();
        EffectBnTUI ui = openBnT();
        View bass = knob(ui, R.id.ebntui_bass);

        // Down and to the left is the start of travel, 0.
        turn(bass, bass.getWidth() / 2f - 10, bass.getHeight());

        assertEquals(0f, EffectsPreferences.getBassValue(prefs), 0);
        assertFalse(EffectsPreferences.isToneEnabled(prefs));
    }

    @Test
    public void aKnobTakesANewTurnAfterADragCancelledAtTheEndOfTravel() throws Exception
    {
        EffectBnTUI ui = openBnT();
        View bass = knob(ui, R.id.ebntui_bass);
        // A drag past the start of travel is cancelled. The next down must still be consumed, and
        // a new turn to the top must set 50.
        touch(bass, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 0);
        touch(bass, MotionEvent.ACTION_MOVE, bass.getWidth() / 2f - 10, bass.getHeight());
        touch(bass, MotionEvent.ACTION_CANCEL, bass.getWidth() / 2f - 10, bass.getHeight());

        long t = SystemClock.uptimeMillis();
        assertTrue(bass.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bass.getWidth() / 2f, 0, 0)));
        touch(bass, MotionEvent.ACTION_UP, bass.getWidth() / 2f, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(50f, EffectsPreferences.getBassValue(prefs), 0);
    }

    @Test
    public void toneOnOffSendsTheStoredLevelsOrNone() throws Exception
    {
        prefs.edit().putFloat("effectsBassValue", 30).putFloat("effectsTrebleValue", 20).commit();
        EffectBnTUI ui = openBnT();

        // Switching tone on sends the stored bass and treble levels to the engine.
        ui.findViewById(R.id.ebntui_tbOnOff).performClick();
        assertTrue(EffectsPreferences.isToneEnabled(prefs));
        assertEquals(30f, engine("bassValue"), 0);
        assertEquals(20f, engine("trebleValue"), 0);

        // Switching off sends 0 to the engine but keeps the stored 30 for the next time.
        ui.findViewById(R.id.ebntui_tbOnOff).performClick();
        assertFalse(EffectsPreferences.isToneEnabled(prefs));
        assertEquals(0f, engine("bassValue"), 0);
        assertEquals(30f, EffectsPreferences.getBassValue(prefs), 0);
    }

    // ---- the effects exclude each other ----

    @Test
    public void turningOneEffectOnTurnsTheOthersOff() throws Exception
    {
        // Tone and SW are on both in the preferences and in the engine before the EQ is switched
        // on.
        prefs.edit().putFloat("effectsBassValue", 30).putBoolean("effectsToneFlag", true).putBoolean("effectsSWFlag", true).commit();
        new CCommandFramework().Pellatia_Command_SetBassValue(30);
        new CCommandFramework().Pellatia_Command_SetSW(1);
        EffectGeqUI geq = openGeq();

        click(geq, R.id.egequi_tbOnOff);

        // One toast names each effect that was switched off, joined by a comma.
        assertTrue(toasted(geq.getString(R.string.strBnTOff) + ", " + geq.getString(R.string.strSWOff)));
        assertFalse(EffectsPreferences.isToneEnabled(prefs));
        assertFalse(EffectsPreferences.isSwEnabled(prefs));
        assertEquals(0f, engine("bassValue"), 0);
        assertEquals(0f, engine("swOn"), 0);

        // The reverse direction: turning the treble knob turns tone on and the EQ off.
        EffectBnTUI bnt = openBnT();
        View treble = knob(bnt, R.id.ebntui_treble);
        turn(treble, treble.getWidth() / 2f, 0);

        assertTrue(toasted(bnt.getString(R.string.strGeqOff)));
        assertFalse(EffectsPreferences.isEqEnabled(prefs));
        assertTrue(EffectsPreferences.isToneEnabled(prefs));
    }
}
