/*
 * Keeps a three-state repeat mode (0 off, 1 repeat all, 2 repeat one) in step across the default
 * SharedPreferences key "RepeatMode", the command framework and an ImageButton's icon. The
 * constructor reads the stored mode, attaches a RepeatClickListener that cycles the mode through
 * the package-visible repeatMode and prefs fields, and applies the mode at once via updateButton.
 * setRepeatMode applies and saves a mode, while loadRepeatMode only reloads the field.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;

public final class RepeatButtonController
{
    SharedPreferences prefs;
    private ImageButton button;
    int repeatMode;
    private CCommandFramework commandFramework;
    private View.OnClickListener clickListener;
    private Context context;

    public RepeatButtonController(ImageButton button, Context context)
    {
        clickListener = new RepeatClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0, off, when nothing has been saved yet.
        repeatMode = prefs.getInt("RepeatMode", 0);
        commandFramework = AudioService.initFramework(context);
        this.button = button;
        button.setOnClickListener(clickListener);
        this.context = context;
        // This runs last because updateButton needs button, context and commandFramework already
        // set.
        updateButton();
    }

    /**
     * Any int is accepted and saved; updateButton shows values other than 1 and 2 as off.
     */
    public final int setRepeatMode(int mode)
    {
        repeatMode = mode;
        updateButton();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RepeatMode", repeatMode);
        editor.commit();
        return repeatMode;
    }

    /**
     * The framework and icon are not updated here, so callers that need them to match must call
     * updateButton afterwards.
     */
    public final void loadRepeatMode()
    {
        repeatMode = prefs.getInt("RepeatMode", 0);
    }

    public final int getRepeatMode()
    {
        return repeatMode;
    }

    /**
     * Returns 1 only for repeat-one, mode 2; for example mode 1, repeat all, gives 0.
     */
    public final int getRepeatOne()
    {
        byte repeatOne = 0;
        if(repeatMode == 2)
            repeatOne = 1;
        return repeatOne;
    }

    // Applies the repeat mode to the framework and button; returns the mode's label.
    public final String updateButton()
    {
        commandFramework.Pellatia_Command_SetRepeatMode(repeatMode);
        String label;
        switch(repeatMode)
        {
        case 1:
            button.setImageResource(R.drawable.repeat_all_button);
            label = context.getString(R.string.strRepeatAll);
            break;
        case 2:
            button.setImageResource(R.drawable.repeat_one_button);
            label = context.getString(R.string.strRepeatOne);
            break;
        // This branch covers 0 and any value outside 1 and 2.
        default:
            button.setImageResource(R.drawable.repeat_off_button);
            label = context.getString(R.string.strRepeatOff);
            break;
        }
        CTrackInfo.trace();
        return label;
    }
}
