/*
 * Flips the stored ShuffleOn preference between 1 and 0, toasts the new state and lets ui refresh
 * its shuffle display.
 */
package com.pellatia.playerui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

final class ShuffleToggleListener implements View.OnClickListener {
	private PlayerUI ui;

	ShuffleToggleListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(View v) {
		int val;
		String curLocState;
		
		final int curVal = ui.prefs.getInt("ShuffleOn", 0);
		// Any stored value other than 1, including the default 0 when the key is unset, turns
		// shuffle on.
		if (curVal == 1) {
			val = 0;
			curLocState = "Off";
		} else {
			val = 1;
			curLocState = "On";
		}
		SharedPreferences.Editor editor = ui.prefs.edit();
		editor.putInt("ShuffleOn", val);
		// commit stores the new value before the toast and updateShuffleState run.
		editor.commit();
		Toast.makeText(v.getContext(), String.format(ui.getString(R.string.strShuffleIs), curLocState), Toast.LENGTH_SHORT).show();
		ui.updateShuffleState();
		
		return;
	}
}
