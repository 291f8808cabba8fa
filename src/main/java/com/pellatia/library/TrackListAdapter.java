/*
 * Shows the tracks of the FavoriteTrackListUI playlist, one row per id in its shared trackIds
 * list. Each row's title, metadata text and album art come from the command framework when the row
 * is drawn. getItem returns the track id, which TrackDropListener uses to move rows.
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

final class TrackListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	public TrackListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// The count comes from trackCount rather than the list size, so trackIds must hold at
		// least trackCount entries.
		return FavoriteTrackListUI.trackCount;
	}

	@Override
	public final Object getItem(int position) {
		return FavoriteTrackListUI.trackIds.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		TrackViewHolder holder;
		View trackView;
		String imagePath;

		if (null == view) {
			trackView = inflater.inflate(R.layout.track_list, null);
			holder = new TrackViewHolder();
			holder.metadata = (TextView) trackView.findViewById(R.id.iMetadata);
			holder.title = (TextView) trackView.findViewById(R.id.iTitle);
			holder.image = (ImageView) trackView.findViewById(R.id.iImage);
			trackView.setTag(holder);
		} else {
			trackView = view;
			holder = (TrackViewHolder) view.getTag();
		}
		// Fills the shared FavoriteTrackListUI.trackInfo object, which is overwritten for each
		// row, so its fields are read right after this call.
		FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(
				((Integer) FavoriteTrackListUI.trackIds.get(position)).intValue(),
				FavoriteTrackListUI.trackInfo);
		holder.title.setText(FavoriteTrackListUI.trackInfo.m_sTitle);
		holder.metadata.setText(FavoriteTrackListUI.trackInfo.getTotalText());
		imagePath = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(
				((Integer) FavoriteTrackListUI.trackIds.get(position)).intValue(),
				7, "");

		// A null or empty art path, or a failed load, falls back to the shared playlist icon.
		if (imagePath == null)
		    holder.image.setImageBitmap(FavoriteTrackListUI.playListIcon);
		else if (imagePath.length() == 0)
	            holder.image.setImageBitmap(FavoriteTrackListUI.playListIcon);
        else {
            if (!CTrackInfo.loadAlbumArt(
                    context,
                    imagePath,
                    holder.image))
                holder.image.setImageBitmap(FavoriteTrackListUI.playListIcon);
        }
	return trackView;
	}
}
