/*
 * Closes the player after the missing-storage warning is confirmed. If the audio service is bound
 * and a service messenger exists, it sends message 2 with the UI's reply messenger. While bound,
 * it then unbinds and clears serviceBound. In every case it stops the track, sets m_iIsPlayed to
 * -1, zeroes failedTrackCount, restores the play image and finishes the activity.
 */
package com.pellatia.playerui;

import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

/**
 * Handler for the OnClick event of the OK button in the alert dialog for 
 * the missing SD card warning
 */
final class StopDialogClickListener implements android.content.DialogInterface.OnClickListener {

    private PlayButtonClickListener playButtonListener;

	StopDialogClickListener(PlayButtonClickListener playButtonListener)
	{
		this.playButtonListener = playButtonListener;
		
	}
	public final void onClick(DialogInterface dialog, int which)
	{
		if(playButtonListener.playerUi.serviceBound)
		{
			if(playButtonListener.playerUi.serviceMessenger != null)
			{
				try
				{
				    Message message = Message.obtain(null, 2);
					message.replyTo = playButtonListener.playerUi.replyMessenger;
					// A RemoteException from send is only traced, so unbinding still goes ahead.
					playButtonListener.playerUi.serviceMessenger.send(message);
				}
				catch (RemoteException e)
				{
					CTrackInfo.trace();
				}

			}
			// Unbind from the audio service
			playButtonListener.playerUi.unbindService(playButtonListener.playerUi.serviceConnection);
			playButtonListener.playerUi.serviceBound = false;
			CTrackInfo.trace();
		}
		// Stop the playing track
		playButtonListener.playerUi.commandFramework.Pellatia_Command_Stop(1);				
		playButtonListener.playerUi.currentTrack.m_iIsPlayed = -1;
		playButtonListener.playerUi.failedTrackCount = 0;
        playButtonListener.playerUi.playButton.setImageResource(R.drawable.play_button);
		CTrackInfo.trace();

		playButtonListener.playerUi.finish();
	}
}
