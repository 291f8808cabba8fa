/*
 * Deletes the playlist on the long-pressed FavoriteUI row. It closes the action popup and asks the
 * command framework to remove the playlist by name. When the result is 0, it drops the first
 * case-insensitive match from FavoriteUI.playLists and re-attaches the adapter so the list
 * redraws; any other result shows an error toast.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

final class DeletePlaylistListener implements View.OnClickListener {
    private FavoriteUI owner;


    DeletePlaylistListener(FavoriteUI owner) {
	this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
	int index;
	String playListName;
	owner.actionPopup.popupWindow.dismiss();
	playListName = FavoriteUI.getListItemName(owner.selectedPosition);
	if (FavoriteUI.commandFramework.Pellatia_Command_RemoveCustomPlayList(13,playListName) == 0) {
	    for (index = 0; index < FavoriteUI.playLists.size(); index++) {
		if (true == ((String) FavoriteUI.playLists.get(index)).equalsIgnoreCase(playListName)) {
		    FavoriteUI.playLists.remove(index);
		    break;
		}
	    }
	    ((ListView) owner.findViewById(android.R.id.list)).setAdapter(FavoriteUI.listAdapter);
	}else {
	    Toast.makeText(owner.getApplicationContext(), R.string.strFavoriteListDeleteError, Toast.LENGTH_SHORT).show();
	}
    }

}
