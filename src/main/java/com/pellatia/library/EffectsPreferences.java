/*
 * Stores the audio-effect settings in SharedPreferences and sends them to the playback engine
 * through CCommandFramework. The get and is methods only read; the others write a preference, send
 * values to the engine, or both. Bass and treble, the nine-band equalizer, the SW flag, the reverb
 * environment and the crossfade settings each use their own keys. The static bandValues and
 * graphData are shared buffers that applyEqFlag fills on every call.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.PlaybackSettings;

public final class EffectsPreferences
{

    public EffectsPreferences()
    {
    }

    /**
     * keptEffect 1 keeps the tone effect, 2 keeps the SW effect and any other value keeps the
     * equalizer; the other two effects are turned off. The result joins the names of the effects
     * that were on with ", ". For example, keptEffect 2 with both the equalizer and tone on gives
     * the equalizer name, a comma and the tone name.
     */
    public static String describeDisabledEffects(Context context, int keptEffect, SharedPreferences prefs, CCommandFramework commandFramework)
    {
        String names = "";
        switch(keptEffect)
        {
        default:
            // Each disable call turns its effect off if it was on. The first call's result decides
            // whether a comma goes before the second name.
            boolean toneOffForEq = disableToneEffect(prefs, commandFramework);
            if(toneOffForEq)
                names = context.getString(R.string.strBnTOff);
            if(disableSwEffect(prefs, commandFramework))
            {
                if(toneOffForEq)
                    names+=", ";
                names+=context.getString(R.string.strSWOff);
            }
            break;

        case 1: // '\001'
            boolean eqOffForTone = disableEqEffect(prefs, commandFramework);
            if(eqOffForTone)
                names = context.getString(R.string.strGeqOff);
            if(disableSwEffect(prefs, commandFramework))
            {
                if(eqOffForTone)
                    names+=", ";
                names+=context.getString(R.string.strSWOff);
            }
            break;

        case 2: // '\002'
            boolean eqOffForSw = disableEqEffect(prefs, commandFramework);
            if(eqOffForSw)
                names = context.getString(R.string.strGeqOff);
            if(disableToneEffect(prefs, commandFramework))
            {
                if(eqOffForSw)
                    names+=", ";
                names+=context.getString(R.string.strBnTOff);
            }
            break;
        }
        return names;
    }

    public static void saveBassValue(SharedPreferences prefs, float value)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("effectsBassValue", value);
        editor.commit();
    }

    public static void applySwState(SharedPreferences prefs,
                                    CCommandFramework commandFramework)
    {
        // The engine gets 1 for on and 0 for off, and an unset flag counts as off.
        boolean enabled = prefs.getBoolean("effectsSWFlag", false);
        if(enabled)
            commandFramework.Pellatia_Command_SetSW(1);
        else
            commandFramework.Pellatia_Command_SetSW(0);
    }

    public static void applyToneFlag(SharedPreferences prefs,
                                     CCommandFramework commandFramework, boolean enabled)
    {
        android.content.SharedPreferences.Editor editor;
        editor = prefs.edit();
        editor.putBoolean("effectsToneFlag", enabled);
        editor.commit();
        // Turning tone on sends the stored bass and treble values. Turning it off sends 0 for both
        // but keeps the stored values, so turning it on again restores them.
        if (enabled)
        {
            commandFramework.Pellatia_Command_SetBassValue(prefs.getFloat("effectsBassValue", 0.0F));
            commandFramework.Pellatia_Command_SetTrebleValue(prefs.getFloat("effectsTrebleValue", 0.0F));

        } else {
        commandFramework.Pellatia_Command_SetTrebleValue(0.0F);
        commandFramework.Pellatia_Command_SetBassValue(0.0F);
        }
    }

    /**
     * enabled turns the EQ on or off, and updateEngine decides whether the engine is updated.
     * Turning it off sends nine zero bands but keeps the stored ones.
     */
    public static void applyEqFlag(SharedPreferences prefs,
                                   CCommandFramework commandFramework, boolean enabled, boolean updateEngine)
    {
        android.content.SharedPreferences.Editor editor;
        int bandCount;
        editor = prefs.edit();
        editor.putBoolean("effectsEQFlag", enabled);
        editor.commit();
        // With updateEngine false, only the flag is stored.
        if(updateEngine)
        {

                if (enabled)
                {
                    // A missing count defaults to 9, and a missing band key reads as 0.
                    bandCount = prefs.getInt("effectsBandCount", 9);
                    for (int j = 0; j < bandCount; j++)
                        bandValues[j] = prefs.getInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), 0);

                    // The bands reach the engine through ComputeGraphData, which also receives the
                    // shared graphData buffer.
                    commandFramework.Pellatia_Command_ComputeGraphData(bandValues, graphData, 4);

                 } else {

                     for (int l = 0; l < 9; l++)
                         bandValues[l] = 0;
                    commandFramework.Pellatia_Command_ComputeGraphData(bandValues, graphData, 4);
                 }
        }

    }

    public static void saveEqName(SharedPreferences prefs, String name)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString("effectsCurrentEqName", name);
        editor.commit();
    }

    private static void saveSwFlag(SharedPreferences prefs,
                                   boolean enabled)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("effectsSWFlag", enabled);
        editor.commit();
    }

    public static void saveBandValues(SharedPreferences prefs, byte[] bands)
    {
        android.content.SharedPreferences.Editor editor;
        int bandCount;
        editor = prefs.edit();
        // The count is always stored as 9, so bands needs at least nine entries. Band j is stored
        // under effectsBandValue_ followed by j, which gives keys effectsBandValue_0 to
        // effectsBandValue_8.
        bandCount = 9;
        editor.putInt("effectsBandCount", bandCount);
        for(int j = 0; j < bandCount; j++)
            editor.putInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), bands[j]);

        editor.commit();
    }

    public static void applyGaplessDefault(CCommandFramework commandFramework)
    {
        // Sends a crossfade of 0 seconds with gapless set to 1, without reading any preference.
        PlaybackSettings playbackSettings = new PlaybackSettings();
        playbackSettings.CrossFadeSecond = 0;
        playbackSettings.gaplessPlayback = 1;
        commandFramework.Pellatia_Command_CrossFadeInfo(playbackSettings);
    }

    public static boolean isSwEnabled(SharedPreferences prefs)
    {
        return prefs.getBoolean("effectsSWFlag", false);
    }

    public static boolean setReverbEnvironment(
            SharedPreferences prefs,
            CCommandFramework commandFramework, int id, String name)
    {
        boolean changed = false;
        // The store and the engine call happen only when id differs from the stored id, and the
        // return value says whether they did.
        if(prefs.getInt("effectsReverbEnvironmentId", 0) != id)
        {
            android.content.SharedPreferences.Editor editor = prefs.edit( );
            editor.putInt("effectsReverbEnvironmentId", id);
            // Id 0 stores the name OFF whatever name is passed, which matches the default that
            // getReverbEnvironmentName returns.
            if(id != 0)
                editor.putString("effectsReverbEnvironmentName", name);
            else
                editor.putString("effectsReverbEnvironmentName", "OFF");
            editor.commit();
            // This reads back the id just committed, so it equals id.
            commandFramework.Pellatia_Command_SetReverbEnvironment(prefs.getInt("effectsReverbEnvironmentId", 0));
            changed = true;
        }
        return changed;
    }

    public static float getBassValue(SharedPreferences prefs)
    {
        return prefs.getFloat("effectsBassValue", 0.0F);
    }

    public static void saveTrebleValue(SharedPreferences prefs,
                                       float value)
    {
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("effectsTrebleValue", value);
        editor.commit();
    }

    public static void toggleSwFlag(SharedPreferences prefs, CCommandFramework commandFramework)
    {
        // The new flag must be committed before applySwState runs, because that method reads the
        // flag back from the preferences.
        boolean enabled = !prefs.getBoolean("effectsSWFlag", false);
            saveSwFlag(prefs, enabled);
            applySwState(prefs, commandFramework);
    }

    public static float getTrebleValue(
            SharedPreferences prefs)
    {
        return prefs.getFloat("effectsTrebleValue", 0.0F);
    }

    public static void applyBassValue
                      (SharedPreferences prefs, CCommandFramework commandFramework)
    {
        commandFramework.Pellatia_Command_SetBassValue(prefs.getFloat("effectsBassValue", 0.0F));
    }

    public static void applyTrebleValue
            (SharedPreferences prefs,
             CCommandFramework commandFramework)
    {
        commandFramework.Pellatia_Command_SetTrebleValue(prefs.getFloat("effectsTrebleValue", 0.0F));
    }

    public static boolean isToneEnabled
                   (SharedPreferences prefs)
    {
        return prefs.getBoolean("effectsToneFlag", false);
    }

    public static String getReverbEnvironmentName
                      (SharedPreferences prefs)
    {
        return prefs.getString("effectsReverbEnvironmentName", "OFF");
    }

    public static void applyReverbEnvironment
                      (SharedPreferences prefs,
                       CCommandFramework commandFramework)
    {
        commandFramework.Pellatia_Command_SetReverbEnvironment(prefs.getInt("effectsReverbEnvironmentId", 0));
    }

    public static void applyCrossFadeSettings(
            SharedPreferences prefs,
             CCommandFramework commandFramework)
    {
        PlaybackSettings playbackSettings=new PlaybackSettings();
        // The duration is stored as a string, with three seconds as the default. Integer.parseInt
        // throws NumberFormatException if the string is not a whole number.
        String duration = prefs.getString("prefKeyCrossfadingDuration", "3");
        int gapless=0;
        boolean gaplessOn = prefs.getBoolean("prefKeyGaplessPlayback", false);
        playbackSettings.CrossFadeSecond=Integer.parseInt(duration);
        // gapless ends up 1 exactly when the crossfade sent is 0. Gapless on gives 0 and 1,
        // gapless off with duration 3 gives 3 and 0, and gapless off with duration 0 gives 0 and
        // 1.
        if(gaplessOn)
        {
            // gapless is still 0 here, so crossfade is cleared before gapless becomes 1.
            playbackSettings.CrossFadeSecond = gapless;
            gapless = 1;
        }
        else if(playbackSettings.CrossFadeSecond != 0)
            gapless = 0;
        else
        gapless = 1;
        playbackSettings.gaplessPlayback=gapless;
        commandFramework.Pellatia_Command_CrossFadeInfo(playbackSettings);
      }

    public static boolean isEqEnabled
           (SharedPreferences prefs)
    {
        return prefs.getBoolean("effectsEQFlag", false);
    }

    public static String getEqName
           (SharedPreferences prefs)
    {
        return prefs.getString("effectsCurrentEqName", "");
    }

    private static boolean disableSwEffect
            (SharedPreferences prefs,
             CCommandFramework commandFramework)
    {
        boolean wasOn;
        // Only an effect that is on gets switched off, and the result tells the caller whether
        // that happened.
        if(prefs.getBoolean("effectsSWFlag", false))
        {
            saveSwFlag(prefs, false);
            applySwState(prefs, commandFramework);
            wasOn = true;
        }
        else
            wasOn = false;
        return wasOn;
    }

    private static boolean disableToneEffect
             (SharedPreferences prefs,
              CCommandFramework commandFramework)
    {
        boolean wasOn;
        if (!prefs.getBoolean("effectsToneFlag", false))
            wasOn=false;
        else {
            // Turning tone off this way also sends zero bass and zero treble to the engine.
            applyToneFlag(prefs, commandFramework, false);
            wasOn=true;
        }
        return wasOn;
    }

    public static byte[] getBandValues(SharedPreferences prefs)
    {
        byte bands[] = new byte[9];
        // Stored values are read back as ints and narrowed to bytes, and missing bands stay 0.
        int bandCount = prefs.getInt("effectsBandCount", 9);
        for(int j = 0; j < bandCount; j++)
            bands[j] = (byte)prefs.getInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), 0);

        return bands;
    }

    private static boolean disableEqEffect
            (SharedPreferences prefs, CCommandFramework commandFramework)
    {
        boolean wasOn;
        if (!prefs.getBoolean("effectsEQFlag", false))
            wasOn=false;
        else {
            // Disabling always updates the engine, which receives nine zero bands.
            applyEqFlag(prefs, commandFramework, false, true);
            wasOn=true;
        }
        return wasOn;
    }

    /**
     * Buffers shared by every applyEqFlag call, so they keep the last values sent.
     */
    private static int bandValues[] = new int[9];
    private static int graphData[] = new int[1024];


}
