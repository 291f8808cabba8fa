/*
 * Handles OK on the storage-not-mounted dialog. Like the error-exit listener, it messages the
 * service and unbinds when bound. It then stops playback through the command framework, sets
 * m_iIsPlayed to -1, resets the failed-track counter, shows the play icon and sets
 * AudioService.playRequested before finishing the activity.
 */
package com.pellatia.playerui;

import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.utils.CTrackInfo;

final class ExitDialogClickListener2 implements DialogInterface.OnClickListener
{
	private PlayerMessageHandler handler;

	ExitDialogClickListener2(PlayerMessageHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		if (handler.player.serviceBound) {
			if (handler.player.serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = handler.player.replyMessenger;
					handler.player.serviceMessenger.send(msg);
				} catch (RemoteException e) {
					CTrackInfo.trace();
				}
			}
			handler.player.unbindService(handler.player.serviceConnection);
			handler.player.serviceBound = false;
			CTrackInfo.trace();
		}
		// The stop and the state resets run whether or not the service was bound; only the message
		// and unbind steps depend on serviceBound.
		handler.player.commandFramework.Pellatia_Command_Stop(1);
		handler.player.currentTrack.m_iIsPlayed = -1;
		handler.player.failedTrackCount = 0;
		handler.player.playButton.setImageResource(R.drawable.play_button);
		AudioService.playRequested = true;
		CTrackInfo.trace();
		handler.player.finish();
	}
}
