/*
 * Handles a long press on a FavoriteUI row. It records the row position and view on the activity,
 * where DeletePlaylistListener and OpenPlaylistListener read them, and shows a popup above the
 * row. Rows 0 and 1 offer only the play-all action; every other row also offers remove.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;

final class PlaylistLongClickListener implements
		AdapterView.OnItemLongClickListener {

	private FavoriteUI owner;

	PlaylistLongClickListener(FavoriteUI ui) {
		owner = ui;
	}

	@Override
	public final boolean onItemLongClick(AdapterView adapterview, View view,
			int position, long id) {

		CTrackInfo.trace();
		owner.selectedPosition = position;
		owner.pressedView = view;
		if ((position == 0) || (position == 1)) {
			owner.actionPopup = new ActionPopup(view);
			owner.actionPopup.addAction(owner.playAllAction);
			owner.actionPopup.setArrowPosition(3);
			owner.actionPopup.showAbove();
		} else {
			owner.actionPopup = new ActionPopup(view);
			owner.actionPopup.addAction(owner.removeAction);
			owner.actionPopup.addAction(owner.playAllAction);
			owner.actionPopup.setArrowPosition(3);
			owner.actionPopup.showAbove();
		}
		return true;
	}
}
