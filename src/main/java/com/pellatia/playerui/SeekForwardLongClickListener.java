/*
 * A long press steps the seek forward and sends seekMode to the engine. It stops short when
 * m_iIsPlayed is -1, which is only traced, or when m_iTrackPlayed is 1, which shows the crossfade
 * warning. The press is consumed in every case.
 */
package com.pellatia.playerui;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class SeekForwardLongClickListener implements View.OnLongClickListener {
	private PlayerUI ui;
	
	SeekForwardLongClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final boolean onLongClick(View v) {
		
		if (ui.currentTrack.m_iIsPlayed == -1) {
			CTrackInfo.trace();
		} else if (ui.currentTrack.m_iTrackPlayed == 1) {
			CTrackInfo.trace();
			Toast.makeText(ui, ui.getString(R.string.strWarningCrossFadeSeekErr), Toast.LENGTH_SHORT).show();
		} else {
			ui.seekStep(1);
			ui.commandFramework.Pellatia_Command_Seek(ui.seekMode);
		}
		
		return true;
	}
}
