/*
 * On a tap, hides the menu if it is shown. Only when a play request is pending and the playlist
 * has tracks does it clear the request, add one to pendingOffset, mark ui paused, change track by
 * +1 and reset the seek.
 */
package com.pellatia.playerui;

import android.view.View;

import com.pellatia.library.AudioService;
import com.pellatia.utils.CTrackInfo;

final class NextClickListener implements View.OnClickListener {
	private PlayerUI ui;

	NextClickListener(PlayerUI ui) {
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
				ui.pendingOffset++;
				
				CTrackInfo.trace();
				PlayerUI.markPaused(ui);
				PlayerUI.changeTrack(ui, 1, 1);
				ui.resetSeek();
			} else {
				CTrackInfo.trace();
			}
		}
		
		return;
	}
}
