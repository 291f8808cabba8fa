package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;

/**
 * Shows the action popup for a long-pressed playlist row.
 */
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
		// Stored so the popup's actions know which row to act on.
		owner.scrollPosition = position;
		owner.view = view;
		// The first two rows get only play-all; every other row also gets remove.
		if ((position == 0) || (position == 1)) {
			owner.resumeBar = new ActionPopup(view);
			owner.resumeBar.addAction(owner.playAllAction);
			owner.resumeBar.setArrowPosition(3);
			owner.resumeBar.showAbove();
		} else {
			owner.resumeBar = new ActionPopup(view);
			owner.resumeBar.addAction(owner.removeAction);
			owner.resumeBar.addAction(owner.playAllAction);
			owner.resumeBar.setArrowPosition(3);
			owner.resumeBar.showAbove();
		}
		// Returning true consumes the long press, so no normal click follows.
		return true;
	}
}
