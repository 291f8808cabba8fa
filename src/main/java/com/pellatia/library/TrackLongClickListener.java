/*
 * Opens a popup above a long-pressed track row with the add-to-favorites, play and details actions
 * in that order.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;

final class TrackLongClickListener implements AdapterView.OnItemLongClickListener
{
	private TrackListUI trackListUi;
	private QuickAction addToFavAction, playAction, detailsAction;
	
	TrackLongClickListener(TrackListUI trackListUi, QuickAction addToFavAction, QuickAction playAction, QuickAction detailsAction)
	{
		this.trackListUi = trackListUi;
		this.addToFavAction = addToFavAction;
		this.playAction = playAction;
		this.detailsAction = detailsAction;
	}
	
	/**
	 * Saves the pressed row's index and view for the action listeners, which read lastIndex,
	 * pressedView and actionPopup.
	 */
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		CTrackInfo.trace();
		// position is the displayed row index; the action listeners mirror it when the sort order
		// is nonzero.
		trackListUi.lastIndex = position;
		trackListUi.pressedView = view;
		trackListUi.actionPopup = new ActionPopup(view);
		trackListUi.actionPopup.addAction(addToFavAction);
		trackListUi.actionPopup.addAction(playAction);
		trackListUi.actionPopup.addAction(detailsAction);
		// Arrow position 3 is used with the above-the-view placement.
		trackListUi.actionPopup.setArrowPosition(3);
		trackListUi.actionPopup.showAbove();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return (true);
	}
}
