/*
 * Feeds the now playing list, where each row shows one track id from NowPlayingUI's ordered list
 * with its title, a metadata line and album art. All data lives in static NowPlayingUI fields, so
 * the adapter holds no list of its own and takes its count from trackCount rather than from the
 * list size. Rows are recycled through a ViewHolder kept in the view's tag. Binding the playing
 * track's row also records its position in NowPlayingUI.playingPosition, which
 * NowPlayingDropHandler reads.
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
import com.pellatia.utils.LastPlayedPrefs;

final class NowPlayingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	
	public NowPlayingAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public final int getCount() {
		return NowPlayingUI.trackCount;
	}
	
	public final Object getItem(int position) {
		return NowPlayingUI.orderedTrackIds.get(position);
	}
	
	/**
	 * The position itself serves as the id, so a row's id changes when tracks move.
	 */
	public final long getItemId(int index) {
		return index;
	}
	
	public final View getView(int index, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// A new row gets a holder that caches its three child views, so recycled rows skip
			// findViewById.
			view = inflater.inflate(R.layout.track_list, null);
			holder = new ViewHolder();
			holder.metadata = (TextView)view.findViewById(R.id.iMetadata);
			holder.title = (TextView)view.findViewById(R.id.iTitle);
			holder.image = (ImageView)view.findViewById(R.id.iImage);

			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}

		holder.trackId = NowPlayingUI.orderedTrackIds.get(index);
		
		// This fills the shared NowPlayingUI.trackInfo object in place, so its fields are read
		// right after the call, before another row overwrites them.
		NowPlayingUI.commandFramework.Pellatia_Command_GetTrackInfo(holder.trackId, NowPlayingUI.trackInfo);
		
		holder.title.setText( NowPlayingUI.trackInfo.m_sTitle );

		// Playlist ids outside these three groups fall back to getTotalText().
		if( NowPlayingUI.actualPlaylistId == 1 || NowPlayingUI.actualPlaylistId == 9  ||
			NowPlayingUI.actualPlaylistId == 15)
			holder.metadata.setText(NowPlayingUI.trackInfo.m_sArtist);
		else if( NowPlayingUI.actualPlaylistId == 2 || NowPlayingUI.actualPlaylistId == 10 ||
				 NowPlayingUI.actualPlaylistId == 16)
			holder.metadata.setText(NowPlayingUI.trackInfo.m_sAlbum);
		else if( NowPlayingUI.actualPlaylistId == 3 || NowPlayingUI.actualPlaylistId == 11 ||
				 NowPlayingUI.actualPlaylistId == 17)
			holder.metadata.setText(NowPlayingUI.trackInfo.m_sGenre);
		else
			holder.metadata.setText(NowPlayingUI.trackInfo.getTotalText());
		
		// Highlight the current track
		if( LastPlayedPrefs.getIntPref("lptTrackId", NowPlayingUI.prefs) == holder.trackId )
		{
			holder.title.setTextColor( this.context.getResources().getColor(R.color.ThemeBlue) );
			holder.metadata.setTextColor( this.context.getResources().getColor(R.color.ThemeBlue) );
			// This is updated only when the playing track's row is bound; if that row is not
			// bound, the previous value stays.
			NowPlayingUI.playingPosition = index;
		}
		else
		{
			holder.title.setTextColor( this.context.getResources().getColor(R.color.white) );
			holder.metadata.setTextColor( this.context.getResources().getColor(R.color.white) );
		}
		
		// A null path, an empty path and a failed load each fall back to the default
		// NowPlayingUI.albumArt bitmap.
		String sAlbumArtPath = NowPlayingUI.commandFramework.Pellatia_Command_GetTrackInfo(holder.trackId, 7, "");
		
		if( sAlbumArtPath == null )
		{
			holder.image.setImageBitmap( NowPlayingUI.albumArt );
		}
		else if( sAlbumArtPath.length() == 0 )
		{
			holder.image.setImageBitmap( NowPlayingUI.albumArt );
		}
		else if ( CTrackInfo.loadAlbumArt(this.context, sAlbumArtPath, holder.image) == false ) {
			holder.image.setImageBitmap( NowPlayingUI.albumArt );
		}
		
		return view;
	}
}
