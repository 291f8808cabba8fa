/*
 * Toggles the equalizer on a click, warning about disabled effects only when turning it on, then
 * updates the button and redraws the curve.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.Toast;

final class GeqToggleListener implements View.OnClickListener {

	private EffectGeqUI ui;

	GeqToggleListener(final EffectGeqUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		final boolean enabled = EffectsPreferences.isEqEnabled(ui.prefs);

		if (!enabled) {

			final String sReminder = EffectsPreferences.describeDisabledEffects(ui, 0, ui.prefs, ui.commandFramework);
			if (sReminder.length() != 0) {
				Toast.makeText(ui.getApplicationContext(), sReminder, Toast.LENGTH_LONG).show();
			}
		}

		EffectsPreferences.applyEqFlag(ui.prefs, ui.commandFramework, !enabled, false);
		ui.updateOnOffButton(EffectsPreferences.isEqEnabled(ui.prefs));

		// enabled holds the state before the toggle, so true means the equalizer was just turned
		// off and a zeroed nine-band array is drawn; otherwise the stored gains are drawn.
		if (enabled) {
			// Turned off: show a flat curve
			final byte[] flatGains = new byte[9];
			ui.graphView.onAudioData(flatGains, 0);
		} else {
			ui.graphView.onAudioData(ui.bandGains, 4);
		}

	}

}
