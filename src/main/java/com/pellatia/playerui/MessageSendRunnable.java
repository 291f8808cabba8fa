package com.pellatia.playerui;

import android.os.Message;

import com.pellatia.utils.CTrackInfo;

/**
 * Sends an empty message with the given what to the player's UiMessageHandler: 100 shows the next
 * track info line and 101 restarts the spectrum.
 */
final class MessageSendRunnable implements Runnable
{
	private int messageWhat;
	private PlayerUI player;

	public MessageSendRunnable(PlayerUI player,int msgWhat)
	{
		super();
		this.player = player;
		this.messageWhat = msgWhat;
	}

	@Override
	public final void run()
	{
		CTrackInfo.trace();

		Message msgArg = Message.obtain(player.messageHandler, messageWhat);
		player.messageHandler.sendMessage(msgArg);
	}
}
