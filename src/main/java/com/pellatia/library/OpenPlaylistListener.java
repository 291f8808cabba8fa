/*
 * Opens the playlist on the long-pressed FavoriteUI row in the player. It counts the row's tracks
 * and, when there are none, shows a warning and stops. Otherwise it builds an Intent naming the
 * player activity with the playlist type, name and first track. The Intent is kept in
 * FavoriteUI.resultIntent and is either started directly or returned to the caller.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class OpenPlaylistListener implements View.OnClickListener {
    private FavoriteUI owner;


    OpenPlaylistListener(FavoriteUI owner) {
	this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
	int[] trackIds;
	int[] trackIdType;

	String playList = FavoriteUI.getListItemName(owner.selectedPosition);
	// The row's type is passed both to the framework queries and as the PlayListId extra.
	int playListType = FavoriteUI.getListItemType(owner.selectedPosition);
	int trackCount = FavoriteUI.commandFramework.Pellatia_Command_GetTrackCount(
		playListType, playList);
	if (0 == trackCount) {
	    Toast.makeText(owner,
		    String.format(owner.getString(R.string.strWarningNoTracks),
			    playList), android.widget.Toast.LENGTH_SHORT).show();
	    owner.actionPopup.popupWindow.dismiss();
	} else {
	    trackIds = new int[trackCount];
	    trackIdType = new int[trackCount];
	    // Fetches every track from offset 0, so trackIds[0] below is the track the player starts
	    // on with IndexNo 0.
	    FavoriteUI.commandFramework.Pellatia_Command_GetTrackList(playListType,
		    playList, 0, trackCount, trackIds, trackIdType);
	    CTrackInfo.trace();
	    FavoriteUI.resultIntent = new Intent();
	    FavoriteUI.resultIntent.setClassName(
		    owner.getString(R.string.strPackageName),
		    CTrackInfo.getPlayerClassName(
			    PreferenceManager.getDefaultSharedPreferences(owner), playListType));
	    FavoriteUI.resultIntent.putExtra("PlayListId", playListType);
	    FavoriteUI.resultIntent.putExtra("PlayListName", playList);
	    FavoriteUI.resultIntent.putExtra("CallFromNotification", 0);
	    String trackTitle = FavoriteUI.commandFramework.Pellatia_Command_GetTrackInfo(
		    trackIds[0], 3, (String) null);
	    FavoriteUI.resultIntent.putExtra("TrackTitle", trackTitle);
	    FavoriteUI.resultIntent.putExtra("IndexNo", 0);
	    // A launcher tab has no caller to start the player, so it starts it.
	    if (owner.getParent() != null) {
		owner.actionPopup.popupWindow.dismiss();
		owner.startActivity(FavoriteUI.resultIntent);
		return;
	    }
	    // Result code 999 is the same code FolderPlayListener uses to hand a player Intent back.
	    owner.setResult(999, FavoriteUI.resultIntent);
	    owner.finish();
	}
    }

}
