/*
 * Handles a click on the treble knob of the tone screen. When the knob's whole-number value
 * differs from the stored treble level, it warns about disabled effects, saves the level, sets the
 * shared tone flag and shows the new level. It then refreshes the screen. State lives in the
 * parent screen's prefs and command framework.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.KnobView;

final class TrebleKnobListener implements View.OnClickListener {

	private EffectBnTUI ui;

	TrebleKnobListener(final EffectBnTUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		final KnobView knob = (KnobView) v;
		// The knob value is cut to a whole number before use, so 4.8 is saved as 4.0 and shown as
		// 4.
		final float fResult = (int) knob.getKnobValue();
		final int level = (int) fResult;

		if ((int) EffectsPreferences.getTrebleValue(ui.prefs) != level) {
			final String sReminder = EffectsPreferences.describeDisabledEffects(ui, 1, ui.prefs, ui.commandFramework);
			if (sReminder.length() != 0) // Something has disable !
			{
				Toast.makeText(ui.getApplicationContext(), sReminder, Toast.LENGTH_LONG).show();
			}
			EffectsPreferences.saveTrebleValue(ui.prefs, fResult);

			// Tone stays on while either knob is off zero; e.g. treble 0 with bass 2 keeps it on,
			// and both at 0 turn it off.
			boolean enabled = level != 0 || (int) EffectsPreferences.getBassValue(ui.prefs) != 0;
			EffectsPreferences.applyToneFlag(ui.prefs, ui.commandFramework, enabled);

			final LinearLayout trebleLayout = (LinearLayout) ui.findViewById(R.id.ebntui_treble);
			final TextView tv = (TextView) trebleLayout.findViewById(R.id.eui_tvValue);
			tv.setText("" + level);

			ui.refreshLevels();
			ui.updateOnOffButton(EffectsPreferences.isToneEnabled(ui.prefs));
		}
	}

}
