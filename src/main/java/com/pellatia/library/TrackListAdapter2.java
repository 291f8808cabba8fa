/*
 * Binds TrackListUI's shared static track data to list rows. For each position the track id is
 * taken from displayedTrackIds and its info is loaded into the shared trackInfo. The row then
 * shows the title, a metadata line chosen by playListId, and album art, falling back to the shared
 * albumArt bitmap.
 */
package com.pellatia.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class TrackListAdapter2 extends BaseAdapter 
{
	private LayoutInflater inflater;
	private Context context;
	
	public TrackListAdapter2(Context context) 
    {
    	this.inflater = LayoutInflater.from(context);
    	this.context = context;
	}
	
    public final int getCount() 
    {
		// getView indexes displayedTrackIds by position, so trackCount must not exceed that list's
		// size.
		return (TrackListUI.trackCount);
	}
    
	public final Object getItem(int position) 
	{
		return (position);
	}
	
	public final long getItemId(int position)
	{
		return (position);
	}
	
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		TrackViewHolder2 viewHolder = null;
		// A new row gets a TrackViewHolder2 stored in its tag; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.track_list, null);
			viewHolder = new TrackViewHolder2();
			viewHolder.metadataView = (TextView)convertView.findViewById(R.id.iMetadata);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.iTitle);
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.iImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TrackViewHolder2)convertView.getTag();
		}
		// trackInfo is a single shared object overwritten for each row, so its fields match this
		// row only until the next bind.
		TrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(((Integer) TrackListUI.displayedTrackIds.get(position)).intValue(), TrackListUI.trackInfo);
		viewHolder.titleView.setText(TrackListUI.trackInfo.m_sTitle);
		// Playlists 1, 9 and 15 show the artist, 2, 10 and 16 the album, and 3, 11 and 17 the
		// genre; any other playlist shows getTotalText. For example, playListId 10 shows the
		// album.
		if ((TrackListUI.playListId != 1 && TrackListUI.playListId != 9) && TrackListUI.playListId != 15)
		{
			if ((TrackListUI.playListId != 2 && TrackListUI.playListId != 10) && TrackListUI.playListId != 16)
			{
				if ((TrackListUI.playListId != 3 && TrackListUI.playListId != 11) && TrackListUI.playListId != 17)
				{
					viewHolder.metadataView.setText(TrackListUI.trackInfo.getTotalText());
				}
				else
				{
					viewHolder.metadataView.setText(TrackListUI.trackInfo.m_sGenre);
				}
			}
			else
			{
				viewHolder.metadataView.setText(TrackListUI.trackInfo.m_sAlbum);
			}
		}
		else
		{
			viewHolder.metadataView.setText(TrackListUI.trackInfo.m_sArtist);
		}
		// This overload returns the path used for the row's album art.
		String artPath = TrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(((Integer) TrackListUI.displayedTrackIds.get(position)).intValue(), 7, "");
		// The shared albumArt bitmap is used when the path is null, when it is empty, or when
		// loadAlbumArt returns false.
		if (artPath == null)
		{
			viewHolder.imageView.setImageBitmap(TrackListUI.albumArt);
		} else if (artPath.length() == 0) {
			viewHolder.imageView.setImageBitmap(TrackListUI.albumArt);
		} else if (!CTrackInfo.loadAlbumArt(context, artPath, viewHolder.imageView)) {
			viewHolder.imageView.setImageBitmap(TrackListUI.albumArt);
		}
		return (convertView);
	}	
}
