package com.pellatia.library;

import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class NowPlayingRemoveHandler implements OnItemSelectListener {
	private NowPlayingUI nowPlaying;

	NowPlayingRemoveHandler(NowPlayingUI nowPlaying) {
		this.nowPlaying = nowPlaying;
	}

	/**
	 * Removes the flung track from the queue and keeps Index on the playing track, which itself
	 * cannot be removed.
	 */
	public final void onItemSelected(int which)
	{
		CTrackInfo.trace();

		int iSortOrder = this.nowPlaying.menu.loadSortOrder();
		// Playlist 13 is always treated as ascending.
		if( NowPlayingUI.actualPlaylistId == 13 )
			iSortOrder = 0;
		// which is a display position; in descending order it is mirrored into trackIds.
		int position = which;
		if( iSortOrder == 1 )
			position = NowPlayingUI.trackIds.size() - which - 1;

		int Index = NowPlayingUI.getCurrentIndex();
		if( position == Index )
		{
			Toast.makeText(this.nowPlaying, this.nowPlaying.getString(R.string.strWarningDelete), Toast.LENGTH_SHORT).show();
			return;
		}
		if( position < Index )
			Index--;

		NowPlayingUI.trackIds.remove(position);
		NowPlayingUI.trackCount--;
		int[] trackIdsArray = new int[NowPlayingUI.trackCount];
		for(int iLoop = 0; iLoop < NowPlayingUI.trackCount; ++iLoop)
			trackIdsArray[iLoop] = NowPlayingUI.trackIds.get(iLoop);

		CTrackInfo.trace();
		NowPlayingUI.commandFramework.Pellatia_Command_CreateCustomPlayList(12, "", trackIdsArray, NowPlayingUI.trackCount, Index);
		this.nowPlaying.scrollToCurrent = false;
		this.nowPlaying.savedScrollPosition = this.nowPlaying.listView.getFirstVisiblePosition();
		this.nowPlaying.refreshTrackList();
		this.nowPlaying.scrollToCurrent = true;
	}
}
