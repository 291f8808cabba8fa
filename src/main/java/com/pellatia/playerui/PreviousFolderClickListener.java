/*
 * Moves playback to the previous folder when the button is tapped. It mirrors the next-folder
 * handler. Under the AudioService.playRequested lock, and only with pendingToggle set, it stops a
 * playing track and takes the previous folder name from FolderViewUI. It then writes the folder
 * and start index into the activity intent and calls resumePlayback. An empty name means there is
 * no earlier folder, and a first-folder toast is shown.
 */
package com.pellatia.playerui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CTrackInfo;

/**
 * Click handler for the previous folder button
 */
final class PreviousFolderClickListener implements View.OnClickListener
{

    private PlayerUI playerUi;

    PreviousFolderClickListener(PlayerUI playerUi)
    {
        this.playerUi = playerUi;
    }

    public final void onClick(View view)
    {
        synchronized(AudioService.playRequested)
        {
            if(playerUi.menu.isMenuShown())
                playerUi.menu.hideMenu();
            // playRequested is false while this handler runs and true again on both outcomes, so a
            // second tap in between only traces.
            if(AudioService.playRequested && playerUi.pendingToggle)
            {
                AudioService.playRequested = false;
                // The cross-fader, if any, is stopped before the track is marked unplayed and the
                // stop command is sent.
                if(playerUi.currentTrack.m_iTrackPlayed == 1)
                {
                    CTrackInfo.trace();
                    if(playerUi.crossFader != null)
                        playerUi.crossFader.stop();
                    playerUi.currentTrack.m_iTrackPlayed = 0;
                    playerUi.commandFramework.Pellatia_Command_Stop(1);
                }
                String name = FolderViewUI.getPreviousFolderName(playerUi.prefs);
                if(name.length() != 0)
                {
                    int index = 0;
                    playerUi.resetSeek();
                    // Sort order 1 starts the folder at its last track, so 5 tracks give index 4;
                    // otherwise the folder starts at index 0.
                    if(playerUi.menu.loadSortOrder() == 1)
                        index = FolderViewUI.getCurrentTrackCount() - 1;
                    Intent intent = playerUi.getIntent();
                    intent.putExtra("PlayListName", name);
                    intent.putExtra("PlayListId", playerUi.playListId);
                    intent.putExtra("IndexNo", index);
                   	intent.putExtra("CallFromNotification", 0);
                	intent.putExtra("TrackTitle", "");
                    playerUi.setIntent(intent);
                    AudioService.playRequested = true;
                    playerUi.resumePlayback();
                    playerUi.pendingToggle = true;
                    playerUi.showFirstFolderMsg = true;
                } else
                {
                    // The toast appears once until a later successful move sets showFirstFolderMsg
                    // back to true.
                    if(playerUi.showFirstFolderMsg)
                    {
                        playerUi.folderMessage = playerUi.getResources().getString(R.string.strFirstFolderMsg);
                        Toast.makeText(playerUi, playerUi.folderMessage, Toast.LENGTH_LONG).show();
                        playerUi.showFirstFolderMsg = false;
                    }
                    AudioService.playRequested = true;
                }
            } else
            {
                CTrackInfo.trace();
            }
        }
    }
}
