package com.pellatia.library;

import android.view.View;

/**
 * Click handler that loads preset 90 on the equalizer screen.
 */
final class GeqPreset90Listener implements View.OnClickListener {

	private EffectGeqUI ui;

	GeqPreset90Listener(final EffectGeqUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		ui.loadPreset(90);
	}

}
