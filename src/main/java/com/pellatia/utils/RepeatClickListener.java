/*
 * Cycles the controller's repeat mode 0→1→2→0 on each click, applies it through updateButton,
 * shows the returned label in a toast and saves the new value under "RepeatMode".
 */
package com.pellatia.utils;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

final class RepeatClickListener
    implements android.view.View.OnClickListener
{

    private RepeatButtonController controller;

    RepeatClickListener(RepeatButtonController controller)
    {
        this.controller = controller;
    }

    public final void onClick(View view)
    {
        if(controller.repeatMode == 2)
        {
            controller.repeatMode = 0;
        } else
        {
            controller.repeatMode = controller.repeatMode + 1;
        }
        // updateButton pushes the new mode to the framework and returns its label.
        Toast.makeText(view.getContext(), controller.updateButton(), Toast.LENGTH_SHORT).show();
        // This is the same key the controller reads in its constructor, so the chosen mode is
        // restored next time.
        SharedPreferences.Editor editor = controller.prefs.edit();
        editor.putInt("RepeatMode", controller.repeatMode);
        editor.commit();
    }
}
