/*
 * Lists FavoriteUI's playlists and recent lists together, one row per entry. Each row shows the
 * list's name, its track count from the command framework, and a playlist thumbnail.
 * FavoriteUI.getListItemName and getListItemType turn a row position into the name and type the
 * framework needs.
 */
package com.pellatia.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class PlaylistAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	public PlaylistAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// Positions run over both lists, so getListItemName and getListItemType must accept any
		// index below this sum.
		return FavoriteUI.playLists.size() + FavoriteUI.recentLists.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {

		PlaylistViewHolder holder;
		View rowView;

		if (null == view) {
			rowView = inflater.inflate(R.layout.library_main, null);
			holder = new PlaylistViewHolder();

			holder.text = (TextView) rowView
					.findViewById(R.id.LibText);
			holder.image = (ImageView) rowView
					.findViewById(R.id.LibImage);
			rowView.setTag(holder);
		} else {
			rowView = view;
			holder = ((PlaylistViewHolder) view.getTag());
		}

		// Get the total count of tracks and set the string field for the same
		String playList = FavoriteUI.getListItemName(position);
		int playListType = FavoriteUI.getListItemType(position);
		int trackCount = FavoriteUI.commandFramework.Pellatia_Command_GetTrackCount(
				playListType, playList);
		// Counts of 0 and 1 use the singular strSong text, and larger counts use strSongs, for
		// example the name, a new line, then "3 " followed by strSongs.
		if ((0 == trackCount) || (1 == trackCount)) {
			holder.text.setText(playList + "\n" + trackCount + " "
					+ rowView.getResources().getString(R.string.strSong));
		} else {
			holder.text.setText(playList + "\n" + trackCount + " "
					+ rowView.getResources().getString(R.string.strSongs));
		}

		// The icon is decoded for every row and scaled to CTrackInfo's thumbnail size, and the
		// decoded source is recycled once the scaled copy is set. If decoding returns null, the
		// resource is set directly without scaling.
		Bitmap bitmap = BitmapFactory.decodeResource(rowView.getResources(),
				R.drawable.playlist72);
		if (null != bitmap) {

			Bitmap sampledBitmap = Bitmap.createScaledBitmap(bitmap,
					CTrackInfo.getThumbWidth(context),
					CTrackInfo.getThumbHeight(context), true);

			holder.image.setImageBitmap(sampledBitmap);
			bitmap.recycle();
		} else {
			holder.image.setImageResource(R.drawable.playlist72);
		}

		return rowView;
	}
}
