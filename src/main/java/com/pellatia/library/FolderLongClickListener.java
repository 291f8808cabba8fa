/*
 * Handles a long press on a FolderViewUI row by storing the row index, view, folder name and
 * playlist id 19 on the activity. It then shows a popup above the row with the activity's
 * addFavoriteMenu and playAllMenu actions. FolderPlayListener and FolderSelectListener read that
 * stored state when an action is tapped, and returning true consumes the press.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;

final class FolderLongClickListener implements
		android.widget.AdapterView.OnItemLongClickListener {
	private FolderViewUI owner;

	FolderLongClickListener(FolderViewUI folderviewui) {
		owner = folderviewui;
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterview, View view,
			int position, long id) {
		CTrackInfo.trace();

		owner.pendingIndex = position;
		owner.pressedView = view;
		owner.pendingFolderName = FolderViewUI.folderNames[owner.pendingIndex];
		owner.pendingPlaylistId = 19;
		owner.actionPopup = new ActionPopup(view);
		owner.actionPopup.addAction(owner.addFavoriteMenu);
		owner.actionPopup.addAction(owner.playAllMenu);
		owner.actionPopup.setArrowPosition(1);
		owner.actionPopup.showAbove();
		return true;
	}
}
