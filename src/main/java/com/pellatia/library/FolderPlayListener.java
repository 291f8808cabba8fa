/*
 * Plays the folder chosen by a long press. It loads the folder's track ids, saves them as a custom
 * playlist under the pending id and name, and builds an Intent naming the player activity. The
 * Intent goes back to FolderViewUI's caller with result code 999, and then the activity closes.
 * Its extras name the playlist and the starting track, which depends on the saved sort order.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class FolderPlayListener implements View.OnClickListener {

	private FolderViewUI owner;

	FolderPlayListener(FolderViewUI folderviewui) {
		owner = folderviewui;
	}

	@Override
	public final void onClick(View v) {

		int trackCount;
		int[] trackIds;

		trackCount = FolderViewUI.folderTrackCounts[owner.pendingIndex];
		// The array is sized from the cached count and filled in place by the framework call.
		trackIds = new int[trackCount];
		FolderViewUI.commandFramework.Pellatia_Command_GetFolderTrackList(
				FolderViewUI.folderIds[owner.pendingIndex], trackCount, trackIds);
		FolderViewUI.commandFramework.Pellatia_Command_CreateCustomPlayList(owner.pendingPlaylistId,
		owner.pendingFolderName, trackIds, trackCount, 0);
		// The player's folder buttons go on from this folder.
		FolderViewUI.setCurrentFolderIndex(owner.pendingIndex);
		FolderViewUI.launchIntent = new Intent();
		FolderViewUI.launchIntent.setClassName(owner.getString(R.string.strPackageName),
		CTrackInfo.getPlayerClassName(
		PreferenceManager.getDefaultSharedPreferences(owner),
		owner.pendingPlaylistId));
		FolderViewUI.launchIntent.putExtra("PlayListId", owner.pendingPlaylistId);
		FolderViewUI.launchIntent.putExtra("PlayListName", owner.pendingFolderName);
		FolderViewUI.launchIntent.putExtra("CallFromNotification", 0);
		// Sort order 0 starts at the first track; any other order starts at the last, for example
		// IndexNo 4 for a five-track folder. Both branches read trackIds, so the folder must hold
		// at least one track.
		if(0==owner.menu.loadSortOrder())
		{
			String trackTitle=FolderViewUI.commandFramework.Pellatia_Command_GetTrackInfo(trackIds[0],3,(String)null);
			FolderViewUI.launchIntent.putExtra("TrackTitle",trackTitle);
			FolderViewUI.launchIntent.putExtra("IndexNo", 0);
		  
		}else
		{
			String trackTitle=FolderViewUI.commandFramework.Pellatia_Command_GetTrackInfo(trackIds[trackCount-1],3,(String)null);
			FolderViewUI.launchIntent.putExtra("TrackTitle", trackTitle);
			FolderViewUI.launchIntent.putExtra("IndexNo", trackCount - 1);
		}
		
		owner.setResult(999, FolderViewUI.launchIntent);
		owner.actionPopup.popupWindow.dismiss();
		owner.finish();
	}

}
