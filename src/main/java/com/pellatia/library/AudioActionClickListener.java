/*
 * Plays the tracks of the item at audio.selectedPosition, the index saved by the long-press
 * listener, passing the item's text and parentId to playTracks.
 */
package com.pellatia.library;

import android.view.View;

final class AudioActionClickListener implements android.view.View.OnClickListener
{
	private Audio audio;
	
	AudioActionClickListener(Audio audio)
	{
		this.audio = audio;
	}
	
	public final void onClick(View v) 
	{
		GridItem item = (GridItem) ((AudioGridAdapter)audio.gridView.getAdapter()).selectedItems.get(audio.selectedPosition);
		audio.playTracks(item.text, item.parentId);
	}
}
