package com.pellatia.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.PlaybackSettings;

/**
 * Static helpers that save effect settings to SharedPreferences and send them to the command
 * framework. Save and apply methods share the same keys.
 */
public final class EffectsPreferences
{

    public EffectsPreferences()
    {
    }

    /**
     * Turns off the effects other than the one kept and returns the names turned off,
     * comma-separated, or an empty string if none were on. The default case keeps EQ, 1 keeps tone
     * and 2 keeps SW.
     */
    public static String describeDisabledEffects(Context context, int paramInt, SharedPreferences sharedpreferences, CCommandFramework ccommandframework)
    {
        String s = "";
        switch(paramInt)
        {
        default:
            boolean flag = disableToneEffect(sharedpreferences, ccommandframework);
            // The separator is added only when both effects were on, e.g. "tone, SW".
            if(flag)
                s = context.getString(R.string.strBnTOff);
            if(disableSwEffect(sharedpreferences, ccommandframework))
            {
                if(flag)
                    s+=", ";
                s+=context.getString(R.string.strSWOff);
            }
            break;

        case 1: // '\001'
            boolean flag1 = disableEqEffect(sharedpreferences, ccommandframework);
            if(flag1)
                s = context.getString(R.string.strGeqOff);
            if(disableSwEffect(sharedpreferences, ccommandframework))
            {
                if(flag1)
                    s+=", ";
                s+=context.getString(R.string.strSWOff);
            }
            break;

        case 2: // '\002'
            boolean flag2 = disableEqEffect(sharedpreferences, ccommandframework);
            if(flag2)
                s = context.getString(R.string.strGeqOff);
            if(disableToneEffect(sharedpreferences, ccommandframework))
            {
                if(flag2)
                    s+=", ";
                s+=context.getString(R.string.strBnTOff);
            }
            break;
        }
        return s;
    }

    /**
     * Stores the bass level only; it is sent to the engine by applyBassValue or by applyToneFlag.
     */
    public static void saveBassValue(SharedPreferences sharedpreferences, float f)
    {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putFloat("effectsBassValue", f);
        editor.commit();
    }

    public static void applySwState(SharedPreferences sharedpreferences,
                                    CCommandFramework ccommandframework)
    {
        // The stored flag is sent as 1 for on and 0 for off, and off is the default.
        boolean flag = sharedpreferences.getBoolean("effectsSWFlag", false);
        if(flag)
            ccommandframework.Pellatia_Command_SetSW(1);
        else
            ccommandframework.Pellatia_Command_SetSW(0);
    }

    /**
     * Saves the tone flag, then sends the stored bass and treble when it is on, or zero for both
     * when it is off. The stored levels are kept either way.
     */
    public static void applyToneFlag(SharedPreferences sharedpreferences,
                                     CCommandFramework ccommandframework, boolean flag)
    {
        android.content.SharedPreferences.Editor editor;
        editor = sharedpreferences.edit();
        editor.putBoolean("effectsToneFlag", flag);
        editor.commit();
        if (flag)
        {
            ccommandframework.Pellatia_Command_SetBassValue(sharedpreferences.getFloat("effectsBassValue", 0.0F));
            ccommandframework.Pellatia_Command_SetTrebleValue(sharedpreferences.getFloat("effectsTrebleValue", 0.0F));

        } else {
        ccommandframework.Pellatia_Command_SetTrebleValue(0.0F);
        ccommandframework.Pellatia_Command_SetBassValue(0.0F);
        }
    }

    /**
     * flag turns the EQ on or off, and flag1 decides whether the engine is updated. Turning it off
     * sends nine zero bands but keeps the stored ones.
     */
    public static void applyEqFlag(SharedPreferences sharedpreferences,
                                   CCommandFramework ccommandframework, boolean flag, boolean flag1)
    {
        android.content.SharedPreferences.Editor editor;
        int i;
        editor = sharedpreferences.edit();
        editor.putBoolean("effectsEQFlag", flag);
        editor.commit();
        if(flag1)
        {

                if (flag)
                {
                    // The stored count must not exceed 9, the size of bandValues. A missing count
                    // means nine bands.
                    i = sharedpreferences.getInt("effectsBandCount", 9);
                    for (int j = 0; j < i; j++)
                        bandValues[j] = sharedpreferences.getInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), 0);

                    // bandValues and graphData are static buffers reused by every call.
                    ccommandframework.Pellatia_Command_ComputeGraphData(bandValues, graphData, 4);

                 } else {

                     for (int l = 0; l < 9; l++)
                         bandValues[l] = 0;
                    ccommandframework.Pellatia_Command_ComputeGraphData(bandValues, graphData, 4);
                 }
        }

    }

    public static void saveEqName(SharedPreferences sharedpreferences, String name)
    {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("effectsCurrentEqName", name);
        editor.commit();
    }

    private static void saveSwFlag(SharedPreferences sharedpreferences,
                                   boolean flag)
    {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("effectsSWFlag", flag);
        editor.commit();
    }

    /**
     * Always writes a count of 9 and nine values, so bands needs at least nine entries.
     */
    public static void saveBandValues(SharedPreferences sharedpreferences, byte[] bands)
    {
        android.content.SharedPreferences.Editor editor;
        int i;
        editor = sharedpreferences.edit();
        i = 9;
        editor.putInt("effectsBandCount", i);
        for(int j = 0; j < i; j++)
            editor.putInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), bands[j]);

        editor.commit();
    }

    /**
     * Sets crossfade to 0 and gapless on without touching preferences.
     */
    public static void applyGaplessDefault(CCommandFramework ccommandframework)
    {
        PlaybackSettings playbacksettings = new PlaybackSettings();
        playbacksettings.CrossFadeSecond = 0;
        playbacksettings.gaplessPlayback = 1;
        ccommandframework.Pellatia_Command_CrossFadeInfo(playbacksettings);
    }

    public static boolean isSwEnabled(SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getBoolean("effectsSWFlag", false);
    }

    /**
     * Returns true only when the id differs from the stored one, and only then saves and sends it.
     * Id 0 is stored with the name "OFF".
     */
    public static boolean setReverbEnvironment(
            SharedPreferences sharedpreferences,
            CCommandFramework ccommandframework, int i, String s)
    {
        boolean flag = false;
        if(sharedpreferences.getInt("effectsReverbEnvironmentId", 0) != i)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit( );
            editor.putInt("effectsReverbEnvironmentId", i);
            if(i != 0)
                editor.putString("effectsReverbEnvironmentName", s);
            else
                editor.putString("effectsReverbEnvironmentName", "OFF");
            editor.commit();
            // This reads back the id just committed, so it equals i.
            ccommandframework.Pellatia_Command_SetReverbEnvironment(sharedpreferences.getInt("effectsReverbEnvironmentId", 0));
            flag = true;
        }
        return flag;
    }

    public static float getBassValue(SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getFloat("effectsBassValue", 0.0F);
    }

    public static void saveTrebleValue(SharedPreferences sharedpreferences,
                                       float f)
    {
        android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putFloat("effectsTrebleValue", f);
        editor.commit();
    }

    /**
     * Flips the stored SW flag, then sends the new state.
     */
    public static void toggleSwFlag(SharedPreferences sharedpreferences, CCommandFramework ccommandframework)
    {
        boolean flag = !sharedpreferences.getBoolean("effectsSWFlag", false);
            saveSwFlag(sharedpreferences, flag);
            applySwState(sharedpreferences, ccommandframework);
    }

    public static float getTrebleValue(
            SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getFloat("effectsTrebleValue", 0.0F);
    }

    public static void applyBassValue
                      (SharedPreferences sharedpreferences, CCommandFramework ccommandframework)
    {
        ccommandframework.Pellatia_Command_SetBassValue(sharedpreferences.getFloat("effectsBassValue", 0.0F));
    }

    public static void applyTrebleValue
            (SharedPreferences sharedpreferences,
             CCommandFramework ccommandframework)
    {
        ccommandframework.Pellatia_Command_SetTrebleValue(sharedpreferences.getFloat("effectsTrebleValue", 0.0F));
    }

    public static boolean isToneEnabled
                   (SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getBoolean("effectsToneFlag", false);
    }

    public static String getReverbEnvironmentName
                      (SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getString("effectsReverbEnvironmentName", "OFF");
    }

    public static void applyReverbEnvironment
                      (SharedPreferences sharedpreferences,
                       CCommandFramework ccommandframework)
    {
        ccommandframework.Pellatia_Command_SetReverbEnvironment(sharedpreferences.getInt("effectsReverbEnvironmentId", 0));
    }

    /**
     * Gapless forces crossfade to 0; without gapless, a duration of 0 also means gapless. E.g. "3"
     * without gapless gives a 3 s crossfade with gapless 0.
     */
    public static void applyCrossFadeSettings(
            SharedPreferences sharedpreferences,
             CCommandFramework ccommandframework)
    {
        PlaybackSettings playbacksettings=new PlaybackSettings();
        String s = sharedpreferences.getString("prefKeyCrossfadingDuration", "3");
        int k=0;
        boolean flag = sharedpreferences.getBoolean("prefKeyGaplessPlayback", false);
        // The duration is parsed before the gapless check, so a non-numeric value throws
        // NumberFormatException even when gapless is on.
        playbacksettings.CrossFadeSecond=Integer.parseInt(s);
        if(flag)
        {
            // k is still 0 here, so crossfade is cleared before k becomes 1.
            playbacksettings.CrossFadeSecond = k;
            k = 1;
        }
        else if(playbacksettings.CrossFadeSecond != 0)
            k = 0;
        else
        k = 1;
        playbacksettings.gaplessPlayback=k;
        ccommandframework.Pellatia_Command_CrossFadeInfo(playbacksettings);
      }

    public static boolean isEqEnabled
           (SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getBoolean("effectsEQFlag", false);
    }

    public static String getEqName
           (SharedPreferences sharedpreferences)
    {
        return sharedpreferences.getString("effectsCurrentEqName", "");
    }

    /**
     * Returns true only if SW was on and has just been turned off.
     */
    private static boolean disableSwEffect
            (SharedPreferences sharedpreferences,
             CCommandFramework ccommandframework)
    {
        boolean flag;
        if(sharedpreferences.getBoolean("effectsSWFlag", false))
        {
            saveSwFlag(sharedpreferences, false);
            applySwState(sharedpreferences, ccommandframework);
            flag = true;
        }
        else
            flag = false;
        return flag;
    }

    /**
     * Returns true only if tone was on. Turning it off sends zero bass and treble but keeps the
     * stored levels.
     */
    private static boolean disableToneEffect
             (SharedPreferences sharedpreferences,
              CCommandFramework ccommandframework)
    {
        boolean flag;
        if (!sharedpreferences.getBoolean("effectsToneFlag", false))
            flag=false;
        else {
            applyToneFlag(sharedpreferences, ccommandframework, false);
            flag=true;
        }
        return flag;
    }

    /**
     * Always returns nine bands. Each stored int is cast to byte, so 200 comes back as -56. With a
     * stored count below 9, the remaining bands stay 0.
     */
    public static byte[] getBandValues(SharedPreferences sharedpreferences)
    {
        byte bands[] = new byte[9];
        int i = sharedpreferences.getInt("effectsBandCount", 9);
        for(int j = 0; j < i; j++)
            bands[j] = (byte)sharedpreferences.getInt((new StringBuilder()).append("effectsBandValue_").append(j).toString(), 0);

        return bands;
    }

    /**
     * Returns true only if the EQ was on. Turning it off also sends zero bands to the engine.
     */
    private static boolean disableEqEffect
            (SharedPreferences sharedpreferences, CCommandFramework ccommandframework)
    {
        boolean flag;
        if (!sharedpreferences.getBoolean("effectsEQFlag", false))
            flag=false;
        else {
            applyEqFlag(sharedpreferences, ccommandframework, false, true);
            flag=true;
        }
        return flag;
    }

    /**
     * Static buffers shared by every applyEqFlag call.
     */
    private static int bandValues[] = new int[9];
    private static int graphData[] = new int[1024];


}
