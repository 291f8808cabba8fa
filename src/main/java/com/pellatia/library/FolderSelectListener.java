/*
 * Reads the pending row index that FolderLongClickListener set, so it runs only after that long
 * press; the popup is closed before the dialog opens.
 */
package com.pellatia.library;

import android.view.View;

/**
 * Passes the long-pressed folder's tracks to the menu and shows it.
 */
final class FolderSelectListener implements View.OnClickListener {
	private FolderViewUI owner;

	FolderSelectListener(FolderViewUI folderviewui) {
		owner = folderviewui;
	}

	@Override
	public final void onClick(View v) {
		int trackCount;
		int[] trackIds;
		owner.actionPopup.popupWindow.dismiss();
		trackCount = FolderViewUI.folderTrackCounts[owner.pendingIndex];
		trackIds = new int[trackCount];
		FolderViewUI.commandFramework.Pellatia_Command_GetFolderTrackList(
				FolderViewUI.folderIds[owner.pendingIndex], trackCount, trackIds);
		// The ids must be set before the dialog is shown so the dialog works on this folder's
		// tracks.
		owner.menu.setIds(trackIds, trackCount);
		owner.menu.showAddToFavDialog();
	}

}
