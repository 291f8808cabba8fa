package com.pellatia.library;

import android.view.View;

final class TrackListOkClickListener implements View.OnClickListener
{
	private TrackListUI trackListUi;
	
	TrackListOkClickListener(TrackListUI trackListUi)
	{
		this.trackListUi = trackListUi;
	}
	
	public final void onClick(View view) 
	{
		trackListUi.statusDisplay.dialog.dismiss();
		int[] frameworkIdTable = new int[1];
		int[] finalIdTable = new int[1];
		// Playback is stopped before the track list is replaced.
		if (trackListUi.playbackController.isPlaying())
		{
			trackListUi.playbackController.stopPlayback();
		}
		if (trackListUi.playbackController.getPlayMode() != 0)
		{
			// In a non-zero play mode the list is shown reversed, so the index is mirrored, e.g.
			// 10 tracks with index 2 gives 7. This overwrites lastIndex.
			trackListUi.lastIndex = TrackListUI.trackCount - trackListUi.lastIndex - 1;
		}
		// Requests one track id, at lastIndex, into frameworkIdTable.
		TrackListUI.commandFramework.Pellatia_Command_GetTrackList(TrackListUI.playListId, TrackListUI.playListName, trackListUi.lastIndex, 1, frameworkIdTable, finalIdTable);
		trackListUi.playbackController.loadTracks(frameworkIdTable, 1);
		trackListUi.playbackController.refresh();
	}
}
