/*
 * Applies a drag-and-drop move in FavoriteTrackListUI. It moves the track id in the shared list
 * and saves the new order back to the playlist through the command framework. When this playlist
 * is the one playing, it keeps the player on the same track. It then re-attaches the adapter while
 * keeping the scroll position.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class TrackDropListener implements OnItemMoveListener {
	private FavoriteTrackListUI owner;


	TrackDropListener(FavoriteTrackListUI tracklistui) {
		owner = tracklistui;
	}

	@Override
	public final void onItemMoved(int from, int to) {
		int[] playingIndex = new int[1];
		int[] newTracks;
		Integer selectedTrackid;

		if (from == to)
			return;
		if (true == owner.isActivePlayList) {
			FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(0, 9, playingIndex);
			CTrackInfo.trace();

			// Keep the playing index on the same track after the move
			if (from == playingIndex[0]) {
				// Example with track 5 playing: moving 5 to 2 gives 2, moving 2 to 7 gives 4, and
				// moving 8 to 3 gives 6. A move that stays wholly above or below 5 leaves it
				// unchanged.
				if (to > playingIndex[0])
					playingIndex[0] += to - from;
				else
					playingIndex[0] -= from - to;
			} else if (from < playingIndex[0] && to >= playingIndex[0])
				playingIndex[0]--;
			else if (from > playingIndex[0] && to <= playingIndex[0])
				playingIndex[0]++;
			CTrackInfo.trace();

		}
		selectedTrackid = (Integer) FavoriteTrackListUI.adapter.getItem(from);
		// Passing an Integer selects List.remove(Object), which drops the first entry equal to
		// this id.
		FavoriteTrackListUI.trackIds.remove(selectedTrackid);
		FavoriteTrackListUI.trackIds.add(to, selectedTrackid);

		newTracks = new int[FavoriteTrackListUI.trackCount];
		for (int i = 0; i < FavoriteTrackListUI.trackCount; i++) {
			newTracks[i] = (Integer) FavoriteTrackListUI.trackIds.get(i);
			CTrackInfo.trace();

		}

		CTrackInfo.trace();

		FavoriteTrackListUI.commandFramework.Pellatia_Command_CreateCustomPlayList(13,
				FavoriteTrackListUI.playListName, newTracks, FavoriteTrackListUI.trackCount, 2);

		CTrackInfo.trace();
		if (true == owner.isActivePlayList) {

			CTrackInfo.trace();

			FavoriteTrackListUI.commandFramework.Pellatia_Command_SetActivePlayList(-1, "", playingIndex[0]);
		}
		//Refresh the UI with new Adapter
		owner.trackList.setAdapter(FavoriteTrackListUI.adapter);
		owner.trackList.setSelection(owner.trackList.getFirstVisiblePosition());
	}
}
