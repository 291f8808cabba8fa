/*
 * Toggles the shared bass-and-treble tone flag on a click, warning about disabled effects only
 * when switching on, then rebinds both knobs to their stored levels and refreshes the screen.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

final class BassToggleListener implements View.OnClickListener {

	private EffectBnTUI ui;

	BassToggleListener(final EffectBnTUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		final boolean enabled = EffectsPreferences.isToneEnabled(ui.prefs);

		if (!enabled) {
			final String sReminder = EffectsPreferences.describeDisabledEffects(ui, 1, ui.prefs, ui.commandFramework);
			if (sReminder.length() != 0) // Something has disable !
			{
				Toast.makeText(ui.getApplicationContext(), sReminder, Toast.LENGTH_LONG).show();
			}
		}

		// The flag read before the toggle is inverted, so stored on becomes off and stored off
		// becomes on.
		EffectsPreferences.applyToneFlag(ui.prefs, ui.commandFramework, !enabled);

		ui.bindKnob(R.id.ebntui_bass, "Bass", (int) EffectsPreferences.getBassValue(ui.prefs));
		ui.bindKnob(R.id.ebntui_treble, "Treble", (int) EffectsPreferences.getTrebleValue(ui.prefs));

		ui.refreshLevels();
		ui.updateOnOffButton(EffectsPreferences.isToneEnabled(ui.prefs));
	}

}
