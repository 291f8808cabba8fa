package com.pellatia.utils;

import android.view.View;

/**
 * Toggles the controller's shuffle mode between off (0) and on (1) and applies it to the button
 * and the framework. The caller saves the mode.
 */
final class ShuffleClickListener
    implements android.view.View.OnClickListener
{

    private ShuffleButtonController controller;

    ShuffleClickListener(ShuffleButtonController controller)
    {
        this.controller = controller;
    }

    public final void onClick(View view)
    {
        if(controller.shuffleMode == 1)
            controller.shuffleMode = 0;
        else
            controller.shuffleMode = 1;
        controller.updateButton();
    }
}
