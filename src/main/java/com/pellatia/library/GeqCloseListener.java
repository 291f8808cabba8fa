/*
 * On a click, asks the equalizer screen to show its save-preset dialog, passing false.
 */
package com.pellatia.library;

import android.view.View;

final class GeqCloseListener implements View.OnClickListener {

	private EffectGeqUI ui;

	GeqCloseListener(final EffectGeqUI parent) {
		ui = parent;
	}

	@Override
	public final void onClick(final View v) {
		ui.showSavePresetDialog(false);
	}

}
