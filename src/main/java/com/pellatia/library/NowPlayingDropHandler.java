/*
 * Applies a drag-and-drop reorder in the now playing list. It works out where the playing track's
 * queue index ends up and moves the dragged id inside NowPlayingUI.trackIds. It then sends the
 * whole reordered list and that index to the command framework, and refreshes the list from the
 * saved first visible row.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class NowPlayingDropHandler implements OnItemMoveListener {
	private NowPlayingUI nowPlaying;
	
	NowPlayingDropHandler(NowPlayingUI nowPlaying) {
		this.nowPlaying = nowPlaying;
	}

	public final void onItemMoved(int from, int to)
	{
		CTrackInfo.trace();
		if( from != to )
		{
			CTrackInfo.trace();

			int iSortOrder = this.nowPlaying.menu.loadSortOrder();
			// Playlist 13 is always handled as ascending, whatever sort order is saved.
			if( NowPlayingUI.actualPlaylistId == 13 )
				iSortOrder = 0;
			
			int Index = NowPlayingUI.getCurrentIndex();
			
			CTrackInfo.trace();
			
			// In descending order the index shifts are mirrored. With the playing row at position
			// 3 and a row dragged from 1 to 4, Index goes up by one instead of down.
			if( iSortOrder == 1 )//Descending Order
			{
				if( from == NowPlayingUI.playingPosition )
				{
					if( to > NowPlayingUI.playingPosition  )
						Index = Index - (to - from);
					else
						Index = Index + (from - to);
				}
				else if( from < NowPlayingUI.playingPosition && to >= NowPlayingUI.playingPosition )
					Index++;
				else if( from > NowPlayingUI.playingPosition && to <= NowPlayingUI.playingPosition )
					Index--;
				
				// Maps the display target into trackIds order; with 10 tracks, display position 2
				// becomes 7.
				to = NowPlayingUI.trackIds.size() - to -1;
			}
			else//Ascending Order
			{
				// With the playing row at 3 and Index 3, dragging that row to 5 gives Index 5,
				// while dragging another row from 1 to 4 gives Index 2.
				if( from == NowPlayingUI.playingPosition )
				{
					if( to > NowPlayingUI.playingPosition  )
						Index = Index + (to - from);
					else
						Index = Index - (from - to);
				}
				else if( from < NowPlayingUI.playingPosition && to >= NowPlayingUI.playingPosition )
					Index--;
				else if( from > NowPlayingUI.playingPosition && to <= NowPlayingUI.playingPosition )
					Index++;
			}
			
			CTrackInfo.trace();
			
			// The adapter returns the id at the display position. Because item is an Integer,
			// remove(Object) then drops the first matching id in trackIds, not the entry at an
			// index.
			Integer item = (Integer)NowPlayingUI.listAdapter.getItem(from);
			
			CTrackInfo.trace();
			
			NowPlayingUI.trackIds.remove(item);
			NowPlayingUI.trackIds.add(to, item);
			
			CTrackInfo.trace();
			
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
}
