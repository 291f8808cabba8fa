/*
 * Listens to the equalizer's vertical band sliders. Each progress change updates that band's label
 * and its gain in the screen's shared array, and marks the preset name. The end of a drag redraws
 * the curve, saves all gains and switches the equalizer on.
 */
package com.pellatia.library;

import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.VerticalSeekBar;
import com.pellatia.utils.VerticalSeekListener;

final class GeqSeekListener implements VerticalSeekListener {

	private EffectGeqUI ui;

	GeqSeekListener(final EffectGeqUI parent) {
		ui = parent;
	}

	// A drag is applied once it ends, when the band gains hold its final value.
	@Override
	public synchronized void onStopTracking() {
		ui.activeBandGain = 4;

		ui.graphView.onAudioData(ui.bandGains, ui.activeBandGain);

		EffectsPreferences.saveBandValues(ui.prefs, ui.bandGains);

		EffectsPreferences.applyEqFlag(ui.prefs, ui.commandFramework, true, false);
		ui.updateOnOffButton(EffectsPreferences.isEqEnabled(ui.prefs));

	}

	@Override
	public synchronized void onProgressChanged(final VerticalSeekBar v, final int progress, final boolean fromUser) {

		final String sReminder = EffectsPreferences.describeDisabledEffects(ui, 0, ui.prefs, ui.commandFramework);
		if (sReminder.length() != 0) {
			Toast.makeText(ui.getApplicationContext(), sReminder, Toast.LENGTH_LONG).show();
		}

		final TextView tv = (TextView) v.getTag();
		// Progress is shifted down by 6 for both the label and the gain; e.g. progress 9 on the
		// band with id 12 shows 3 and sets bandGains[2] to 3.
		tv.setText("" + (progress - 6));

		// Band views have ids starting at 10; gains run from -6 to 6
		ui.bandGains[v.getId() - 10] = (byte) (progress - 6);

		if (fromUser) {
			// Only user moves rename the preset: flat gains show the first preset name, and any
			// other curve shows the unsaved label.
			if (ui.isFlatGains()) {
				ui.presetName = ui.presetNames[0];
			} else {
				ui.presetName = ui.getString(R.string.strUnSavedPreset);
			}

			ui.presetButton.setText(ui.presetName);
		}

	}

	@Override
	public synchronized void onStartTracking() {

	}

}
