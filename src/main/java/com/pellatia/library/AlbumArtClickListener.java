/*
 * Sends the tapped thumbnail's image path and the grid's trackId back to the calling activity with
 * result code 999, then closes the grid activity.
 */
package com.pellatia.library;

import android.content.Intent;
import android.view.View;

final class AlbumArtClickListener implements View.OnClickListener{
	private AlbumArtGridAdapter gridAdapter; 
	AlbumArtClickListener(AlbumArtGridAdapter gridAdapter){
		this.gridAdapter = gridAdapter;
	}
	public final void onClick(View source){
		// AlbumArtGridAdapter.getView sets each image view's id to its grid position, so the id
		// serves as the index into imagePaths.
		int position = source.getId();
		Intent albumartIntent = new Intent();
		albumartIntent.putExtra(AAImageGridView.selPathKey, gridAdapter.gridView.imagePaths[position]);
		albumartIntent.putExtra("lptTrackId", gridAdapter.gridView.trackId);
		gridAdapter.gridView.setResult(999, albumartIntent);
		gridAdapter.gridView.finish();
	}

}
