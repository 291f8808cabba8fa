package com.pellatia.playerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

/**
 * This class is the adapter that renders the list for bookmarks.
 *
 */
final class BookmarkListAdapter extends BaseAdapter {

	/** The layout inflater that is used to set the view for the list. */
	private LayoutInflater mInflater;

	/** The default bitmap of the thumbnail image attached to the bookmark list. */
	private Bitmap mBitmap;

	/**
	 * Initializes the BookmarkListAdapter status for the layout inflater and
	 * thumbnail image.
	 *
	 * @param context The context used to create the layout inflater.
	 * @param defaultImage The default bitmap of the thumbnail image.
	 */
	public BookmarkListAdapter(Context context, Bitmap defaultImage) {
		mInflater = LayoutInflater.from(context);
		mBitmap = defaultImage;
	}

	/**
	 * Returns the number of checked states.
	 */
	@Override
	public final int getCount() {
		// Rows follow checkedStates, so bookmarkNames needs at least as many entries, index 0
		// included.
		return BookmarkUI.checkedStates.size();
	}

	/**
	 * Gets the position of the item.
	 */
	@Override
	public final Object getItem(final int position) {
		// The item is its own position; no bookmark object is returned.
		return position;
	}

	/** Returns the item's selected position. */
	@Override
	public final long getItemId(final int position) {
		return position;
	}

	/**
	 * Renders the view for the bookmark list and sets its status for select
	 * all.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View rowView;
		BookmarkViewHolder holder;
		// Reuses the row and its holder. BookmarkItemClickListener reads the same tag.
		if (convertView == null) {
			rowView = mInflater.inflate(R.layout.fav_tracklist, null);
			holder = new BookmarkViewHolder();
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.favadd_checkbox);
			holder.title = (TextView) rowView.findViewById(R.id.favadd_title);
			holder.image = (ImageView) rowView.findViewById(R.id.favadd_image);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (BookmarkViewHolder) convertView.getTag();
		}

		// Every field is set on each bind because reused rows keep their previous content.
		holder.title.setGravity(android.view.Gravity.CENTER_VERTICAL);
		// Only mode 1 shows checkboxes and turns row 0 into "check all". In any other mode row 0
		// shows bookmarkNames.get(0) as a time.
		if (BookmarkUI.bookmarkMode == 1) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(BookmarkUI.checkedStates.get(position).booleanValue());

			if (position == 0) {
				holder.title.setText(R.string.strCheckAll);
			} else {
				holder.title.setText(CTrackInfo.formatTimeString(BookmarkUI.bookmarkNames.get(position)));
			}
		} else {
			holder.title.setText(CTrackInfo.formatTimeString(BookmarkUI.bookmarkNames.get(position)));
			// INVISIBLE keeps the checkbox's space, so row layout is the same in both modes.
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		// Every row shows the same default bitmap.
		holder.image.setImageBitmap(mBitmap);
		return rowView;
	}

}
