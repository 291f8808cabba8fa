/*
 * Records which entry was long-pressed in Audio and shows a popup beside the view holding the two
 * supplied actions. The action listeners later read selectedPosition from Audio to find the item.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;

final class AudioItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	private Audio audio;
	private QuickAction action1;
	private QuickAction action2;
	
	AudioItemLongClickListener(Audio audio, QuickAction action1, QuickAction action2)
	{
		this.audio = audio;
		this.action1 = action1;
		this.action2 = action2;
	}
	
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		CTrackInfo.trace();
		// When playListId is 1, id is treated as an ExpandableListView packed position and split
		// into group and child indices. Otherwise the flat list position is used.
		if (audio.playListId == 1)
		{
			audio.selectedPosition = ExpandableListView.getPackedPositionGroup(id);
			// The child index is stored in childPosition.
			audio.childPosition = ExpandableListView.getPackedPositionChild(id);
		}
		else
		{
			audio.selectedPosition = position;
		}
		audio.actionPopup = new ActionPopup(view);
		audio.actionPopup.addAction(action1);
		audio.actionPopup.addAction(action2);
		// Arrow position 2 is passed with the beside placement.
		audio.actionPopup.setArrowPosition(2);
		audio.actionPopup.showBeside();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return (true);
	}
}
