/*
 * Handles the add-to-favorites action. It dismisses the popup, closes any open option menu and
 * resolves the pressed row to its framework track id. That single id is passed to the menu, which
 * then shows the favorites dialog.
 */
package com.pellatia.library;

import android.view.View;

final class TrackListOkClickListener implements View.OnClickListener
{
	private TrackListUI trackListUi;
	
	TrackListOkClickListener(TrackListUI trackListUi)
	{
		this.trackListUi = trackListUi;
	}
	
	public final void onClick(View view) 
	{
		trackListUi.actionPopup.popupWindow.dismiss();
		int[] frameworkIdTable = new int[1];
		int[] finalIdTable = new int[1];
		// An open option menu is closed before the favorites picker opens.
		if (trackListUi.menu.isMenuShown())
		{
			trackListUi.menu.hideMenu();
		}
		if (trackListUi.menu.loadSortOrder() != 0)
		{
			// Same mirroring as the details action: with 10 tracks, row 2 becomes 7, and the
			// result is written back to lastIndex.
			trackListUi.lastIndex = TrackListUI.trackCount - trackListUi.lastIndex - 1;
		}
		TrackListUI.commandFramework.Pellatia_Command_GetTrackList(TrackListUI.playListId, TrackListUI.playListName, trackListUi.lastIndex, 1, frameworkIdTable, finalIdTable);
		// The count of 1 matches the single id fetched above.
		trackListUi.menu.setIds(frameworkIdTable, 1);
		trackListUi.menu.showAddToFavDialog();
	}
}
