package com.pellatia.playerui;

import android.view.View;

import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.TrackMenu;

/**
 * A long press on the spectrum view opens the track menu for the current track.
 */
final class TrackMenuLongClickListener implements View.OnLongClickListener {
	private PlayerUI ui;
	
	TrackMenuLongClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final boolean onLongClick(View v) {
		boolean isEventHandled = false;
		
		// Right after a swipe or a spectrum toggle, false is returned so the press is not consumed.
		if (ui.spectrumView.isIdle()) {
			int totalCount = ui.commandFramework.Pellatia_Command_GetTrackCount(ui.playListId, ui.playListName);
			// With an empty playlist the press is still consumed, but no menu appears.
			if (totalCount > 0) {
				new TrackMenu(ui.spectrumView, ui, ui.currentTrack.m_iTrackId, ui.currentTrack.m_sTitle, ui.currentTrack.m_sAlbum, ui.commandFramework, ui.artWidth, ui.artHeight);
			}
			CTrackInfo.trace();
			isEventHandled = true;
		} else {
			CTrackInfo.trace();
		}
		
		return isEventHandled;
	}
}
