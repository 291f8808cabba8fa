/*
 * Closes the player activity when the user confirms the allocation-failure dialog. If the service
 * is bound, it first sends the service a what-2 message, with the player's reply messenger as
 * replyTo, and then unbinds.
 */
package com.pellatia.playerui;

import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;

import com.pellatia.utils.CTrackInfo;

final class ErrorExitDialogClickListener implements DialogInterface.OnClickListener
{
	private PlayerMessageHandler handler;

	ErrorExitDialogClickListener(PlayerMessageHandler handler)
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
			// The unbind runs even when the send failed or no messenger exists. serviceBound is
			// then cleared so the unbind cannot be repeated on the same connection.
			handler.player.unbindService(handler.player.serviceConnection);
			handler.player.serviceBound = false;
			CTrackInfo.trace();
		}
		CTrackInfo.trace();
		handler.player.finish();
	}
}
