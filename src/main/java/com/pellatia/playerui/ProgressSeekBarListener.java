/*
 * Drives seeking from the progress bar. User drags only update the elapsed time and its label.
 * Touching down stops any active crossfade. Releasing clamps the position and tells the engine to
 * play from it.
 */
package com.pellatia.playerui;

import android.widget.SeekBar;

import com.pellatia.utils.CTrackInfo;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private PlayerUI ui;
	
	ProgressSeekBarListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			CTrackInfo.trace();
			ui.currentTrack.m_iElapsedTime = progress;
			String elapsedText = ui.currentTrack.getElapsedText();
			ui.timeElapsedView.setText(elapsedText);
			ui.resetSeek();
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar) {
		CTrackInfo.trace();
		if (ui.currentTrack.m_iTrackPlayed == 1) {
			CTrackInfo.trace();
			if (ui.crossFader != null) {
				ui.crossFader.stop();
			}
			ui.currentTrack.m_iTrackPlayed = 0;
		}
	}
	
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int elapsedTime = ui.currentTrack.m_iElapsedTime;
		CTrackInfo.trace();
		
		// The cap to 10000 before the end runs first and the floor at 0 second. With total 180000,
		// a drop at 175000 plays from 170000. With total 5000, the cap gives -5000, so playback
		// starts at 0.
		if (elapsedTime >= ui.currentTrack.m_iTotalTime - 10000) {
			elapsedTime = ui.currentTrack.m_iTotalTime - 10000;
		}
		if (elapsedTime < 0) {
			elapsedTime = 0;
		}

		ui.commandFramework.Pellatia_Command_PlayFrom(elapsedTime);
		ui.currentTrack.m_iElapsedTime = elapsedTime;
		String elapsedText = ui.currentTrack.getElapsedText();
		ui.timeElapsedView.setText(elapsedText);
		ui.resetSeek();
	};
}
