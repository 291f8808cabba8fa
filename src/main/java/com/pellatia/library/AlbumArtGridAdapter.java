/*
 * Supplies AAImageGridView's grid with album-art cells. The cell count comes from the static
 * imageCount. Each cell is sized from the grid dimensions divided by the column count, labelled
 * from imageTitles and filled from imageItems when a bitmap exists at that position. Each bound
 * holder is kept in the shared static holder field and appended to holders. Its image gets an
 * AlbumArtClickListener, which reads the position back from the view id.
 */
package com.pellatia.library;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

public final class AlbumArtGridAdapter extends BaseAdapter{
	final AAImageGridView gridView;
	public AlbumArtGridAdapter(AAImageGridView gridView){
		this.gridView = gridView;
	}
	public final int getCount() {
		// The count is read from a static field shared with AAImageGridView, not from the length
		// of imagePaths or imageTitles.
		return (AAImageGridView.imageCount);
	}
	public final Object getItem(int position)
	{
		// Items are identified by position alone, so the position itself is returned rather than a
		// data object.
		return(position);
	}
	public final long getItemId(int position) {
		return (position);
	}
	public final View getView(int position, View view, ViewGroup parent) 
	{
		// Positions at or beyond imageCount get no view and return null.
		if(position >= AAImageGridView.imageCount)
		{
			CTrackInfo.trace();
			return (null);
		}
		// A new view gets a fresh holder with its check box hidden, stored in the view's tag. A
		// recycled view reuses the holder from its tag.
		if (view == null)
		{
			view = gridView.getLayoutInflater().inflate(R.layout.aa_grid_layout, null);
			AAImageGridView.holder = new CheckableViewHolder(); 
			AAImageGridView.holder.image = (ImageView)view.findViewById(R.id.thumbimage);
			AAImageGridView.holder.checkBox = (CheckBox)view.findViewById(R.id.itemCheckBox); 
			AAImageGridView.holder.checkBox.setVisibility(View.GONE); 
			AAImageGridView.holder.text = (TextView)view.findViewById(R.id.itemTextView); 
			view.setTag(AAImageGridView.holder);
		}else{
			AAImageGridView.holder = (CheckableViewHolder) view.getTag();
		}
		// The holder is appended on every bind, recycled views included, so holders can contain
		// the same holder more than once.
		AAImageGridView.holders.add(AAImageGridView.holder); 
		// Both branches compute the same size. For example, gridWidth 480, gridHeight 600 and 3
		// columns give a 160 by 200 cell.
		if (this.gridView.display.getOrientation() == Configuration.ORIENTATION_PORTRAIT) 
		{
			int height = AAImageGridView.gridHeight / this.gridView.numColumns;
			int width = AAImageGridView.gridWidth / this.gridView.numColumns;
			AAImageGridView.holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width,  height));
		}	
		else
		{
			int height = AAImageGridView.gridHeight / this.gridView.numColumns;
			int width = AAImageGridView.gridWidth / this.gridView.numColumns;
			AAImageGridView.holder.image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		}
		// Storing the position as the id is what lets AlbumArtClickListener find the matching
		// path.
		AAImageGridView.holder.image.setId(position);
		AAImageGridView.holder.checkBox.setId(position); 
		this.gridView.lastBoundPosition = position;
		String text = this.gridView.imageTitles[position];
		CTrackInfo.trace();
		AAImageGridView.holder.text.setText(text);
		CTrackInfo.trace();
		// A bitmap is used only if imageItems already holds an entry for this position.
		if(AAImageGridView.imageItems.size() > position)
		{
			CTrackInfo.trace();
			AAImageGridView.holder.image.setImageBitmap((Bitmap) AAImageGridView.imageItems.get(position));
		}
		else
		{
			//Using default album art when there are no images
			CTrackInfo.trace();
			if (AAImageGridView.imageCount == 0)
			{
				CTrackInfo.trace();
				// The default drawable is set only for the first two rows; with 3 columns that
				// means positions 0 to 5.
				if(position < (this.gridView.numColumns * 2))
				{
					CTrackInfo.trace();
					AAImageGridView.holder.image.setImageResource(R.drawable.albumart);
				}
			}
		}
		// A new listener object is created on every bind.
		AAImageGridView.holder.image.setOnClickListener(new AlbumArtClickListener(this));
		return (view);
	}
}
