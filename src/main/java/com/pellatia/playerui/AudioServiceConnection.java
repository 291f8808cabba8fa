package com.pellatia.playerui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pellatia.utils.CTrackInfo;

/**
 * Connects the audio media player service to the player.
 *
 */
final class AudioServiceConnection implements ServiceConnection {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioServiceConnection class.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioServiceConnection(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * Sets the service messenger for the audio media player to a messenger
	 * for the binder and registers the player's reply messenger with the
	 * service.
	 *
	 * @param className The name of the application service.
	 * @param service The binder interface to the service.
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		// The messenger must exist before the send below.
		player.serviceMessenger = new Messenger(service);
		CTrackInfo.trace();

		try {
			// Message 1 carries replyTo = replyMessenger. The unbind paths send message 2 with the
			// same replyTo.
			Message msg = Message.obtain(null, 1);
			msg.replyTo = player.replyMessenger;
			player.serviceMessenger.send(msg);
		} catch (RemoteException e) {
			// The service is no longer reachable; nothing to do.
		}

	}

	/**
	 * Clears the service messenger when disconnected from the audio media
	 * player service.
	 *
	 * @param className The name of the application service.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Cleared so the unbind paths, which test for null, skip the message 2 send.
		player.serviceMessenger = null;
		CTrackInfo.trace();
	}

}
