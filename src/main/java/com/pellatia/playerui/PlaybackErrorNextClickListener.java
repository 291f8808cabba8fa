/*
 * Runs when the user confirms the playback-error dialog. It counts the failure, compares the count
 * with the playlist's track count, and always ends by setting playRequested and calling
 * changeTrack(player, 1, 1).
 */
package com.pellatia.playerui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.library.AudioService;
import com.pellatia.utils.CTrackInfo;

/**
 * Skips to the next track after a playback error. failedTrackCount counts consecutive failed tracks.
 */
final class PlaybackErrorNextClickListener implements DialogInterface.OnClickListener
{
	private PlayerMessageHandler handler;

	PlaybackErrorNextClickListener(PlayerMessageHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(handler.player);
		// Reloads the repeat mode before it is read below.
		handler.player.repeatToggle.loadRepeatMode();
		handler.player.failedTrackCount += 1;
		// The track count comes from the framework for the current playlist id and name, so the
		// comparison below is against that whole list.
		int listSize = handler.player.commandFramework.Pellatia_Command_GetTrackCount(handler.player.playListId, handler.player.playListName);
		CTrackInfo.trace();
		CTrackInfo.trace();
		// The branch runs only when the count equals the list size exactly, e.g. the 5th failure
		// in a 5-track list. Repeat mode 1 or 2 is then set to 0, and if the Playstate preference
		// is true the progress and time label are reset and the play button's click handler is
		// invoked. Both paths reset the counter.
		if (listSize == handler.player.failedTrackCount)
		{
			if (handler.player.repeatToggle.getRepeatMode() == 1 ||
					handler.player.repeatToggle.getRepeatMode() == 2) {

				CTrackInfo.trace();

				handler.player.repeatToggle.setRepeatMode(0);
				handler.player.failedTrackCount = 0;
			}
			if (prefs.getBoolean("Playstate", false))
			{
				handler.player.progressBar.setProgress(0);
				handler.player.timeElapsedView.setText("00:00");
				handler.player.playClick.onClick(handler.player.playButton);
				handler.player.failedTrackCount = 0;
			}
		}
		CTrackInfo.trace();
		AudioService.playRequested=true;
		PlayerUI.changeTrack(handler.player,1,1);
	}
}
