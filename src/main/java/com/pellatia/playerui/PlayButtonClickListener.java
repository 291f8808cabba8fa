/*
 * Toggles between play and pause from the player screen's play button. Unless seekMode is 1, a
 * click only resets seek. With seekMode 1 it relays out the status and bottom bars and checks that
 * external storage is mounted. It then picks gapless or cross-fade settings by track length. Under
 * the AudioService.playRequested lock it sends pause or play, keeping the Playstate preference,
 * the button image and the spectrum view in step with currentTrack.m_iIsPlayed.
 */
package com.pellatia.playerui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.EffectsPreferences;
import com.pellatia.utils.CTrackInfo;

/**
 * Handles the click event of the play button
 */
final class PlayButtonClickListener implements View.OnClickListener
{

    /**
     * Package-visible so that StopDialogClickListener can reach the player UI through this
     * listener.
     */
    final PlayerUI playerUi;

    PlayButtonClickListener(PlayerUI player)
    {
        playerUi = player;
    }

    public final void onClick(View v)
    {

        if(playerUi.menu.isMenuShown())
            playerUi.menu.hideMenu();
        if (playerUi.seekMode != 1)
        	playerUi.resetSeek();
        else {
        LinearLayout statusBar = (LinearLayout) playerUi.findViewById(R.id.pui_effectstatusbar);
        // Setting a view's own layout params again makes it request a new layout.
        LayoutParams statusBarParams = statusBar.getLayoutParams();
        statusBar.setLayoutParams(statusBarParams);
        
        RelativeLayout bottomBar = (RelativeLayout) playerUi.findViewById(R.id.pui_bottombar);
        LayoutParams bottomBarParams = bottomBar.getLayoutParams();
        bottomBar.setLayoutParams(bottomBarParams);
        
        // Without mounted storage, a warning that cannot be cancelled is shown, and the click ends
        // here. Its OK button runs StopDialogClickListener, which stops the track and finishes the
        // activity.
        if (!Environment.getExternalStorageState().equals("mounted"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(playerUi);
            builder.setTitle(R.string.strWarningNoSdCardTitle);
            builder.setMessage(R.string.strWarningNoSdCard).setCancelable(false).setPositiveButton(R.string.strBtnText_Ok, new StopDialogClickListener(this));
            AlertDialog alertDlg = builder.create();
            alertDlg.show();
            return;
        } 

       
        CTrackInfo.trace();
        // A total time of 15000 is below 16000, so gapless defaults apply and shortTrack becomes
        // true; 16000 or more applies the stored cross-fade preferences.
        if(playerUi.currentTrack.m_iTotalTime < 16000)
        {
            EffectsPreferences.applyGaplessDefault(playerUi.commandFramework);
            playerUi.shortTrack = true;
        } else
        {
            EffectsPreferences.applyCrossFadeSettings(playerUi.prefs, playerUi.commandFramework);
            playerUi.shortTrack = false;
        }
        synchronized(AudioService.playRequested)
        {
            // The flag is false while the toggle runs and is restored afterwards on both branches,
            // so a click during the toggle only traces.
            if(AudioService.playRequested)
            {
                AudioService.playRequested = false;
                // m_iIsPlayed 1 means playing. The click pauses, saves Playstate false, shows a
                // blinking play image, and pauses and hides the spectrum if there is one.
                if(playerUi.currentTrack.m_iIsPlayed == 1)
                {
                    CTrackInfo.trace();
                    playerUi.commandFramework.Pellatia_Command_Pause();
                    SharedPreferences.Editor editor = playerUi.prefs.edit();
                    editor.putBoolean("Playstate", false);
                    editor.commit();
                    playerUi.currentTrack.m_iIsPlayed = 0;
                    playerUi.playButton.setImageResource(R.drawable.play_button);
                    playerUi.playButton.startAnimation(playerUi.blinkAnimation);
				if (playerUi.spectrumView != null) {
					playerUi.spectrumView.setSpectrumPaused(true);
					playerUi.spectrumView.setShowSpectrum(false);
				}
			                   
			    }
                else
                {
                    // Any other value, including -1, plays the track m_iTrackId, saves Playstate
                    // true and shows a steady pause image.
                    CTrackInfo.trace();
                    playerUi.commandFramework.Pellatia_Command_Play(playerUi.currentTrack.m_iTrackId);
                    playerUi.currentTrack.m_iIsPlayed = 1;
                    SharedPreferences.Editor editor = playerUi.prefs.edit();
                    editor.putBoolean("Playstate", true);
                    editor.commit();
                    playerUi.playButton.setImageResource(R.drawable.pause_button);
                    playerUi.playButton.clearAnimation();
                	if (playerUi.spectrumView != null) {
                		playerUi.spectrumView.setSpectrumPaused(false);
                		android.os.Message msg = Message.obtain(playerUi.messageHandler, 101);
                		playerUi.messageHandler.sendMessage(msg);
                	}

                }
		AudioService.playRequested = true;
            } else
            {
                CTrackInfo.trace();
            }
        }
    }	
        }
    

}
