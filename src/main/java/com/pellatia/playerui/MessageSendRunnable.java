package com.pellatia.playerui;

import android.os.Message;

import com.pellatia.utils.CTrackInfo;

/**
 * Sends an empty message with the given what to the player's handler. what 4 triggers the
 * first-bind resume there.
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
