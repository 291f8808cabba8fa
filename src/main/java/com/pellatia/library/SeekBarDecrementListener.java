/*
 * Lowers by one the progress of the vertical seek bar stored as the clicked button's tag.
 */
package com.pellatia.library;

import android.view.View;

import com.pellatia.utils.VerticalSeekBar;

final class SeekBarDecrementListener implements View.OnClickListener {

	@Override
	public final void onClick(final View button) {
		final VerticalSeekBar vs = (VerticalSeekBar) button.getTag(); // the seek bar this "-" button adjusts

		vs.setProgress(vs.getProgress() - 1);
	}

}
