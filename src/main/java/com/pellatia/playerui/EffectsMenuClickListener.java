/*
 * Handles taps on the effect buttons, and the action depends on the menuId given at construction.
 * Reverb opens a selection dialog whose choice goes to ReverbSelectionListener, which reaches ui
 * through this listener's ui field. The sw button toggles its flag and toasts the result. Bass,
 * and any id not matched, start a library activity for result with request code 0x6f. Car only
 * shows a toast.
 */
package com.pellatia.playerui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.EffectsPreferences;

final class EffectsMenuClickListener implements View.OnClickListener {
	private int menuId;
	final PlayerUI ui;
	
	EffectsMenuClickListener(PlayerUI ui, int menuId) {
		this.ui = ui;
		this.menuId = menuId;
	}
	
	public final void onClick(View v) {
		Intent intent = new Intent();
		
		switch (menuId) {
			case R.id.pui_esb_reverb:
				ui.menu.buildReverbDialog(new ReverbSelectionListener(this));
				break;
			case R.id.pui_esb_sw:
				String toastMsg = "";
				// When the flag is off before toggling, any non-empty disabled-effects description
				// is put ahead of the on/off message, joined by a comma.
				if (!EffectsPreferences.isSwEnabled(ui.prefs)) {
					toastMsg = EffectsPreferences.describeDisabledEffects(ui, 2, ui.prefs, ui.commandFramework);
					if (toastMsg.length() != 0) {
						toastMsg += ", ";
					}
				}

				EffectsPreferences.toggleSwFlag(ui.prefs, ui.commandFramework);
				String msg = EffectsPreferences.isSwEnabled(ui.prefs) ? ui.getString(R.string.strSWOn) : ui.getString(R.string.strSWOff);
				toastMsg += msg;
				Toast.makeText(ui, toastMsg, Toast.LENGTH_LONG).show();
				
				ui.updateEffectIcons();
				break;
			case R.id.pui_esb_bass:
				intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.EffectBnTUI");
				ui.startActivityForResult(intent, 0x6f);
				break;
			case R.id.pui_esb_car:
				Toast.makeText(ui.getApplicationContext(), ui.getString(R.string.strCarModeComingSoon), Toast.LENGTH_SHORT).show();
				break;
			default:
				intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.EffectGeqUI");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				ui.startActivityForResult(intent, 0x6f);
				break;
		}
		
		return;
	}
}
