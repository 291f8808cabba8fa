package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;

final class TrackLongClickListener implements AdapterView.OnItemLongClickListener
{
	private TrackListUI trackListUi;
	private QuickAction action1, action2, action3;
	
	TrackLongClickListener(TrackListUI trackListUi, QuickAction action1, QuickAction action2, QuickAction action3)
	{
		this.trackListUi = trackListUi;
		this.action1 = action1;
		this.action2 = action2;
		this.action3 = action3;
	}
	
	/**
	 * Saves the pressed row's index and view for the action listeners, which read lastIndex,
	 * headerView and statusDisplay.
	 */
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		CTrackInfo.trace();
		trackListUi.lastIndex = position;
		trackListUi.headerView = view;
		trackListUi.statusDisplay = new ActionPopup(view);
		trackListUi.statusDisplay.addAction(action1);
		trackListUi.statusDisplay.addAction(action2);
		trackListUi.statusDisplay.addAction(action3);
		trackListUi.statusDisplay.setArrowPosition(3);
		trackListUi.statusDisplay.showAbove();
		// Returning true consumes the long press, so no item click follows.
		return (true);
	}
}
