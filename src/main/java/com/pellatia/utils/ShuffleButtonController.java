/*
 * Holds a shuffle mode for an ImageButton and sends it to the command framework. Clicks go to a
 * ShuffleClickListener built with this controller, which has package access to shuffleMode and
 * updateButton. The mode is not saved to preferences here.
 */
package com.pellatia.utils;

import android.view.View;
import android.widget.ImageButton;

import com.pellatia.ap.lite.R;

public final class ShuffleButtonController
{
    int shuffleMode;
    private ImageButton button;
    private CCommandFramework commandFramework;
    private View.OnClickListener clickListener;

    public ShuffleButtonController(ImageButton button, int shuffleMode, CCommandFramework commandFramework)
    {
        clickListener = new ShuffleClickListener(this);
        this.shuffleMode = shuffleMode;
        this.button = button;
        button.setOnClickListener(clickListener);
        this.commandFramework = commandFramework;
        updateButton();
    }

    public final int getShuffleMode()
    {
        return shuffleMode;
    }

    final void updateButton()
    {
        // Only mode 1 shows the on icon; every other value shows off.
        if(shuffleMode == 1)
            button.setImageResource(R.drawable.shuffle_on_button);
        else
            button.setImageResource(R.drawable.shuffle_off_button);
        // The framework gets the raw mode, even when it is not 0 or 1.
        commandFramework.Pellatia_Command_SetShuffleMode(shuffleMode);
    }
}
