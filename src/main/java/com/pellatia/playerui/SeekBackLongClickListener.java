/*
 * A long press steps the seek backward and sends it to the engine. It does nothing more when
 * m_iIsPlayed is -1, and it shows the crossfade warning when m_iTrackPlayed is 1. The press is
 * consumed in every case.
 */
package com.pellatia.playerui;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class SeekBackLongClickListener implements View.OnLongClickListener {
	private PlayerUI ui;
	
	SeekBackLongClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final boolean onLongClick(View v) {
		
		if (ui.currentTrack.m_iIsPlayed == -1) {
			CTrackInfo.trace();
		} else if (ui.currentTrack.m_iTrackPlayed == 1) {
			CTrackInfo.trace();
			Toast.makeText(ui, ui.getString(R.string.strWarningCrossFadeSeekErr), Toast.LENGTH_SHORT).show();
		} else {
			ui.seekStep(-1);
			// A seekMode of 1 is sent unchanged, while any other value is negated, so 3 goes out
			// as -3.
			if (ui.seekMode == 1) {
				ui.commandFramework.Pellatia_Command_Seek(ui.seekMode);
			} else {
				ui.commandFramework.Pellatia_Command_Seek(-ui.seekMode);
			}
		}
		
		return true;
	}
}
