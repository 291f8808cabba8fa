package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;

/**
 * Records the long-pressed folder and shows a popup with add-to-favorite and play-all.
 */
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

		// These fields are read later by FolderSelectListener and FolderPlayListener.
		owner.pendingIndex = position;
		owner.headerView = view;
		owner.currentTitle = FolderViewUI.folderNames[owner.pendingIndex];
		owner.currentPosition = 19;
		owner.playbackBar = new ActionPopup(view);
		owner.playbackBar.addAction(owner.addFavoriteMenu);
		owner.playbackBar.addAction(owner.playAllMenu);
		owner.playbackBar.setArrowPosition(1);
		owner.playbackBar.showAbove();
		return true;
	}
}
