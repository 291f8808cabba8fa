/*
 * Handles the details action from a track's popup. It closes the popup and stores the pressed
 * row's title in resultIntent as TrackTitle. It then turns the displayed row index into a
 * framework index, fetches that one track's id and shows its details through a BrowseState.
 */
package com.pellatia.library;

import android.view.View;

import com.pellatia.utils.BrowseState;

final class TrackContextClickListener implements View.OnClickListener
{
	private TrackListUI trackListUi;
	
	TrackContextClickListener(TrackListUI trackListUi)
	{
		this.trackListUi = trackListUi;
	}
	
	public final void onClick(View source) 
	{
		int[] frameworkIdTable = new int[1];
		int[] finalIdTable = new int[1];
		CharSequence text;
		BrowseState browseState = null;
		trackListUi.actionPopup.popupWindow.dismiss();
		text = ((TrackViewHolder2)trackListUi.pressedView.getTag()).titleView.getText();
		TrackListUI.resultIntent.putExtra("TrackTitle", text);
		browseState = new BrowseState(13, trackListUi);
		if (trackListUi.menu.loadSortOrder() != 0)
		{
			// With a nonzero sort order the index is mirrored: with 10 tracks, row 2 becomes 10 -
			// 2 - 1 = 7. The result is written back to lastIndex.
			trackListUi.lastIndex = TrackListUI.trackCount - trackListUi.lastIndex - 1;
		}
		// Asks for one track starting at lastIndex; its framework id is returned in
		// frameworkIdTable[0].
		TrackListUI.commandFramework.Pellatia_Command_GetTrackList(TrackListUI.playListId, TrackListUI.playListName, trackListUi.lastIndex, 1, frameworkIdTable, finalIdTable);
		browseState.setTrackId(frameworkIdTable[0]);
		browseState.showTrackDetails();
	}
}
