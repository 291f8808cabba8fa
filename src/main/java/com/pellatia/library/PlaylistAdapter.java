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

/**
 * Lists playLists and recentLists together. Each row's name and type come from FavoriteUI lookups
 * by position.
 */
final class PlaylistAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private Context context;

	public PlaylistAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public final int getCount() {
		// Example: 3 playlists and 2 recent lists give 5 rows.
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

		PlaylistViewHolder genreViewHolder;
		View genreview;

		if (null == view) {
			genreview = inflater.inflate(R.layout.library_main, null);
			genreViewHolder = new PlaylistViewHolder();

			genreViewHolder.text = (TextView) genreview
					.findViewById(R.id.LibText);
			genreViewHolder.image = (ImageView) genreview
					.findViewById(R.id.LibImage);
			genreview.setTag(genreViewHolder);
		} else {
			genreview = view;
			genreViewHolder = ((PlaylistViewHolder) view.getTag());
		}

		// Get the total count of tracks and set the string field for the same
		String playList = FavoriteUI.getListItemName(position);
		int playListType = FavoriteUI.getListItemType(position);
		// The count is queried on every bind, so each visible row calls the command framework
		// whenever it is drawn.
		int trackCount = FavoriteUI.commandFramework.Pellatia_Command_GetTrackCount(
				playListType, playList);
		// Counts of 0 and 1 use strSong; 2 or more use strSongs.
		if ((0 == trackCount) || (1 == trackCount)) {
			genreViewHolder.text.setText(playList + "\n" + trackCount + " "
					+ genreview.getResources().getString(R.string.strSong));
		} else {
			genreViewHolder.text.setText(playList + "\n" + trackCount + " "
					+ genreview.getResources().getString(R.string.strSongs));
		}

		// The icon is decoded and scaled to thumbnail size on every bind, and the decoded original
		// is recycled afterwards.
		Bitmap bitmap = BitmapFactory.decodeResource(genreview.getResources(),
				R.drawable.playlist72);
		if (null != bitmap) {

			Bitmap sampledBitmap = Bitmap.createScaledBitmap(bitmap,
					CTrackInfo.getThumbWidth(context),
					CTrackInfo.getThumbHeight(context), true);

			genreViewHolder.image.setImageBitmap(sampledBitmap);
			bitmap.recycle();
		} else {
			// If decoding returns null, the resource is set directly without scaling.
			genreViewHolder.image.setImageResource(R.drawable.playlist72);
		}

		return genreview;
	}
}
