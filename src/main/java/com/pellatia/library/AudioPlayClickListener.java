/*
 * Dismisses the action popup and passes the parentId of the item at selectedPosition to
 * Audio.selectTracks.
 */
package com.pellatia.library;

import android.view.View;

final class AudioPlayClickListener implements android.view.View.OnClickListener
{
	private Audio audio;
	
	AudioPlayClickListener(Audio audio)
	{
		this.audio = audio;		
	}
	
	public final void onClick(View view) 
	{
		// actionPopup must already have been created by the long-press listener before this runs.
		audio.actionPopup.popupWindow.dismiss();
		// selectedPosition holds the index saved by the long-press listener.
		GridItem item = (GridItem) ((AudioGridAdapter)audio.gridView.getAdapter()).selectedItems.get(audio.selectedPosition);
		audio.selectTracks(item.parentId);
	}
}
