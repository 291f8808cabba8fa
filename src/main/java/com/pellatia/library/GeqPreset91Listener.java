package com.pellatia.library;

import android.view.View;

/**
 * Click handler that opens the remove-preset menu (91) on the equalizer screen.
 */
final class GeqPreset91Listener implements View.OnClickListener {

	private EffectGeqUI ui;

	GeqPreset91Listener(final EffectGeqUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		EffectGeqUI.showPresetMenu(ui, 91);
	}

}
