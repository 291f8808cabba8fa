package com.pellatia.playerui;

import android.content.DialogInterface;
import android.os.Message;
import android.os.RemoteException;

import com.pellatia.utils.CTrackInfo;

/**
 * The player exit dialog listener that disconnects from the player service
 * and closes the player.
 *
 */
final class PlayerExitDialogListener implements DialogInterface.OnClickListener {

	/** The player user interface. */
	private PlayerUI playerUi;

	/**
	 * Initialize the player exit dialog listener.
	 *
	 * @param playUi The player user interface.
	 */
	PlayerExitDialogListener(PlayerUI playUi) {
		this.playerUi = playUi;
	}

	/**
	 * If the service is bound, unregisters the client from the service when
	 * the messenger is available, unbinds the service and sets serviceBound to
	 * false. Then the player user interface finishes.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Message 2 with replyTo is sent before the unbind. A failed send still unbinds.
		if (playerUi.serviceBound) {
			if (playerUi.serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = playerUi.replyMessenger;
					playerUi.serviceMessenger.send(msg);
				} catch (RemoteException e) {
					// The service is no longer reachable; nothing to do.
				}
			}
			playerUi.unbindService(playerUi.serviceConnection);
			playerUi.serviceBound = false;
			CTrackInfo.trace();
		}
		CTrackInfo.trace();
		// finish runs whether or not the service was bound.
		playerUi.finish();
	}

}
