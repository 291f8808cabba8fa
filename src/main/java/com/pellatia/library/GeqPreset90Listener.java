package com.pellatia.library;

import android.view.View;

/**
 * Click handler that opens the load-preset menu (90) on the equalizer screen.
 */
final class GeqPreset90Listener implements View.OnClickListener {

	private EffectGeqUI ui;

	GeqPreset90Listener(final EffectGeqUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		EffectGeqUI.showPresetMenu(ui, 90);
	}

}
