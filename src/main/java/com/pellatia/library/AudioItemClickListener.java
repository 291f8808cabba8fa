/*
 * On a plain tap, records the tapped position as playListIndex and opens the track list for that
 * grid item's text and parentId.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

final class AudioItemClickListener implements AdapterView.OnItemClickListener
{
	private Audio audio;
	
	AudioItemClickListener(Audio audio)
	{
		this.audio = audio;
	}
	
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		audio.playListIndex = position;
		// The position indexes the adapter's selectedItems list directly.
		GridItem item = (GridItem) ((AudioGridAdapter)audio.gridView.getAdapter()).selectedItems.get(position);
		audio.openTrackList(item.text, item.parentId);
	}
}
