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
 * Two-level library menu. The current level is LibraryUI.selectedIndex, and the chosen row per
 * level is kept in positions.
 */
final class LibraryMenuAdapter extends BaseAdapter {
	// Moves step levels through the menu; returns true when the deepest level is reached
	public final boolean navigate(int position, int step) {
		// The chosen row is saved for the level being left, before the level changes.
		LibraryUI.positions[LibraryUI.selectedIndex] = position;
		switch (LibraryUI.selectedIndex += step) {
		case 0:
			LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrMainList);
			break;
		case 1:
			// Level 1 shows strarrFavList only when row 2 was chosen at the top level; otherwise
			// it shows strarrSubList.
			if (LibraryUI.positions[0] != 2) {
				LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrSubList);
				break;
			}
			LibraryUI.playlistNames = context.getResources().getStringArray(R.array.strarrFavList);
			break;
		// Reaching level 2 resets the level to 1 and returns true without reloading names or
		// notifying.
		case 2:
			LibraryUI.selectedIndex = 1;
			return true;
		// Any other level leaves the names unchanged, but the list is still notified.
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
	public final View getView(int i, View view1, ViewGroup viewgroup) {
		 LibraryMenuViewHolder mainMenu_ViewHolder;
		  View mainMenu_View;
		
		if(null == view1) {
			mainMenu_View = inflater.inflate(R.layout.library_main, null);
			mainMenu_ViewHolder = new LibraryMenuViewHolder();
			mainMenu_ViewHolder.text = (TextView) mainMenu_View.findViewById(R.id.LibText);
			mainMenu_ViewHolder.image = (ImageView) mainMenu_View.findViewById(R.id.LibImage);
			mainMenu_View.setTag(mainMenu_ViewHolder);
		} else {
			mainMenu_View = view1;
			mainMenu_ViewHolder= ((LibraryMenuViewHolder) view1.getTag());
		} 
		mainMenu_ViewHolder.text.setText(LibraryUI.playlistNames[i]);
		// Icons depend on the level and row. A row with no matching case keeps whatever image its
		// recycled view had.
		if (LibraryUI.selectedIndex == 1) {
			if (LibraryUI.positions[0] != 2) {
				if (i == 1)
					mainMenu_ViewHolder.image.setImageResource(R.drawable.artist);
				else if (i == 2)
					mainMenu_ViewHolder.image.setImageResource(R.drawable.album);
				else if (i == 0)
					mainMenu_ViewHolder.image.setImageResource(R.drawable.title);
				else if (i == 3)
					mainMenu_ViewHolder.image.setImageResource(R.drawable.genre);
			} else {
				mainMenu_ViewHolder.image.setImageResource(R.drawable.playlist);
			}
		}
		else if (LibraryUI.selectedIndex == 0) {
			if (i == 0)
				mainMenu_ViewHolder.image.setImageResource(R.drawable.audio);
			else if (i == 2)
				mainMenu_ViewHolder.image.setImageResource(R.drawable.playlist);
		}
		return mainMenu_View;
	}
	private LayoutInflater inflater;
	private Context context;
	public LibraryMenuAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
}
