/*
 * Supplies the library menu rows from LibraryUI.playlistNames, an array that navigate swaps as the
 * user moves between levels. navigate and getView both read LibraryUI.menuLevel and
 * LibraryUI.positions, so a row's icon depends on the level and on the row picked at level 0.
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

/**
 * Two-level library menu. The current level is LibraryUI.menuLevel, and the chosen row per
 * level is kept in positions.
 */
final class LibraryMenuAdapter extends BaseAdapter {
	// Moves step levels through the menu; returns true when the deepest level is reached
	public final boolean navigate(int position, int step) {
		// The row is stored for the level being left, so once the deepest level is reached the
		// caller can read the pick from positions[1].
		LibraryUI.positions[LibraryUI.menuLevel] = position;
		switch (LibraryUI.menuLevel += step) {
		case 0:
			LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrMainList);
			break;
		case 1:
			// Row 2 of the main list leads to the favorite list; any other row leads to the sub
			// list.
			if (LibraryUI.positions[0] != 2) {
				LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrSubList);
				break;
			}
			LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrFavList);
			break;
		case 2:
			// Level 2 is never shown: the level snaps back to 1 and the list is not refreshed.
			// Example: at level 1, navigate(3, 1) stores positions[1] = 3 and returns true.
			LibraryUI.menuLevel = 1;
			return true;
		default:
			break;
		}
		notifyDataSetChanged();
		return false;
	}

	@Override
	public final int getCount() {
		return LibraryUI.playlistNames.length;
	}

	@Override
	public final Object getItem(int i) {
		return i;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewgroup) {
		 LibraryMenuViewHolder holder;
		  View rowView;
		
		if(null == convertView) {
			rowView = inflater.inflate(R.layout.library_main, null);
			holder = new LibraryMenuViewHolder();
			holder.text = (TextView) rowView.findViewById(R.id.LibText);
			holder.image = (ImageView) rowView.findViewById(R.id.LibImage);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder= ((LibraryMenuViewHolder) convertView.getTag());
		} 
		holder.text.setText(LibraryUI.playlistNames[position]);
		// At level 1, rows 0 to 3 of the sub list get the title, artist, album and genre icons,
		// and every favorite list row gets the playlist icon.
		if (LibraryUI.menuLevel == 1) {
			if (LibraryUI.positions[0] != 2) {
				if (position == 1)
					holder.image.setImageResource(R.drawable.artist);
				else if (position == 2)
					holder.image.setImageResource(R.drawable.album);
				else if (position == 0)
					holder.image.setImageResource(R.drawable.title);
				else if (position == 3)
					holder.image.setImageResource(R.drawable.genre);
			} else {
				holder.image.setImageResource(R.drawable.playlist);
			}
		}
		else if (LibraryUI.menuLevel == 0) {
			if (position == 0)
				holder.image.setImageResource(R.drawable.audio);
			else if (position == 2)
				holder.image.setImageResource(R.drawable.playlist);
		}
		return rowView;
	}
	private LayoutInflater inflater;
	private Context context;
	public LibraryMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
}
