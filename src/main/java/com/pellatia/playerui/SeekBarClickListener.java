/*
 * A tap on the bar copies its progress into currentTrack's elapsed time and shows that time in the
 * elapsed label. Nothing is sent to the playback engine.
 */
package com.pellatia.playerui;

import android.view.View;

import com.pellatia.utils.CTrackInfo;

final class SeekBarClickListener implements android.view.View.OnClickListener {
	private PlayerUI ui;
	
	SeekBarClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(View v) {
		CTrackInfo.trace();
		ui.currentTrack.m_iElapsedTime = ui.progressBar.getProgress();
		String elapsedText = ui.currentTrack.getElapsedText();
		ui.timeElapsedView.setText(elapsedText);
		CTrackInfo.trace();
		return;
	}
}
