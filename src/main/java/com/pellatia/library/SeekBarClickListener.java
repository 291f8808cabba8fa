/*
 * Copies the lock screen progress bar's position into elapsedTime, the value PlayerSeekBarListener
 * sends when a seek drag ends.
 */
package com.pellatia.library;

import android.view.View;

import com.pellatia.utils.CTrackInfo;

final class SeekBarClickListener implements View.OnClickListener {
	private LockScreen screen;
	
	SeekBarClickListener(LockScreen screen) {
		this.screen = screen;
	}
	
	public final void onClick(View v)
	{
		CTrackInfo.trace();
		this.screen.elapsedTime = this.screen.progressBar.getProgress();
		CTrackInfo.trace();
	}
}
