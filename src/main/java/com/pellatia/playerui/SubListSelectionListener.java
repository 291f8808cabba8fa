/*
 * Maps an item picked from the library sub-list menu to a library activity and starts it for
 * result with request code 9999. Most items open a list screen that gets the index as PlayListId
 * and its name from strarrSubList. Items 12, 13 and 15 open dedicated screens. screenOn is cleared
 * before any launch.
 */
package com.pellatia.playerui;

import android.content.Intent;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.SelectionListener;

final class SubListSelectionListener implements SelectionListener {
	private PlayerUI ui;

	SubListSelectionListener(PlayerUI ui) {
		this.ui = ui;
	}

	@Override
	public final void onSelected(int item) {
        String[] subListNames;
        
        ui.screenOn = false;
        subListNames = ui.getResources().getStringArray(R.array.strarrSubList);
        Intent intent = new Intent();
        
        if (item == 0) {
            intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.TrackListUI");
            intent.putExtra("PlayListId", item);
            intent.putExtra("PlayListName", subListNames[0]);
        } else if (item == 13) {
            intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.FavoriteUI");
        } else if (item == 12) {
        	// Item 12 gets a fixed PlayListId of 12. The playing list's own id, name and index
        	// travel in ActualPlaylistId, PlayListName and IndexNo.
        	intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.NowPlayingUI");
        	intent.putExtra("PlayListName", ui.playListName);
            intent.putExtra("PlayListId", 12);
            intent.putExtra("ActualPlaylistId", ui.playListId);
            intent.putExtra("IndexNo", ui.playListIndex);
        } else if (item == 15) {
        	intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.FolderViewUI");
        } else if (item == 2) {
        	// For item 2, only a CustomView value of exactly LIST selects AudioArtistUI. Any other
        	// value, including the default GRID, selects Audio.
        	String customView = ui.prefs.getString("CustomView", "GRID");
        	if (customView.compareTo("LIST") == 0) {
        		intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.AudioArtistUI");
        		intent.putExtra("PlayListId", item);
        		intent.putExtra("PlayListName", subListNames[item]);
        	} else {
        		intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.Audio");
        		intent.putExtra("PlayListId", item);
        		intent.putExtra("PlayListName", subListNames[item]);
        	}
        } else {
            // Every other index, for example 5, opens AudioArtistUI, and the index must lie within
            // strarrSubList or the name lookup throws.
            intent.setClassName(ui.getString(R.string.strPackageName), "com.pellatia.library.AudioArtistUI");
            intent.putExtra("PlayListId", item);
            intent.putExtra("PlayListName", subListNames[item]);
        }
        ui.startActivityForResult(intent, 9999);
        
        return;
	}
}
