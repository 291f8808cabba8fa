/*
 * On a tap, hides the menu if it is shown. Only when a play request is pending and the playlist
 * has tracks does it clear the request, mark ui paused, change track by -1 and reset the seek.
 * Unlike next, it leaves pendingOffset unchanged.
 */
package com.pellatia.playerui;

import android.view.View;

import com.pellatia.library.AudioService;
import com.pellatia.utils.CTrackInfo;

final class PrevClickListener implements View.OnClickListener {
	private PlayerUI ui;
	
	PrevClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(View v) {
		synchronized (AudioService.playRequested) {
			if (ui.menu.isMenuShown()) {
				ui.menu.hideMenu();
			}
			
			if (AudioService.playRequested) {
				int totalCount = ui.commandFramework.Pellatia_Command_GetTrackCount(ui.playListId, ui.playListName);
				if (totalCount <= 0) {
					CTrackInfo.trace();
					return;
				}

				AudioService.playRequested = false;
				
				CTrackInfo.trace();
				PlayerUI.markPaused(ui);
				PlayerUI.changeTrack(ui, -1, 1);
				ui.resetSeek();
			} else {
				CTrackInfo.trace();
			}
		}
		
		return;
	}
}
