/*
 * Dispatches messages that a bound client sends to the audio service, keyed on msg.what. It covers
 * registering and unregistering a single client, loading, pausing, resuming, seeking, stopping and
 * changing tracks, notification state, and active playlist details. Each case writes fields of the
 * shared service or calls its methods, and unknown codes go to the base Handler.
 */
package com.pellatia.library;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.pellatia.utils.CTrackInfo;

final class ClientMessageHandler extends Handler {

	private AudioService service;

	ClientMessageHandler(final AudioService parent) {
		service = parent;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1: // register client
			CTrackInfo.trace();
			// A client is accepted only while the list is empty: it is answered with code 4 and
			// the update timer starts. A second client gets code 5 on its own reply messenger.
			if (service.clients.size() == 0) {
				service.clients.add(msg.replyTo);

				final Message registered_msg = android.os.Message.obtain(null, 4);
				service.sendMessageToUI(registered_msg);

				service.startUpdateTimer();
			} else {
				// Only one client may be registered at a time
				final Message rejected_msg = android.os.Message.obtain(null, 5);
				try {
					msg.replyTo.send(rejected_msg);
				} catch (final RemoteException e) {
					CTrackInfo.trace();
				}
			}
			break;
		case 2: // unregister client
			service.clients.remove(msg.replyTo);

			CTrackInfo.trace();
			break;
		case 3: // notification
			CTrackInfo.trace();

			service.trackId = msg.getData().getInt("lptTrackId");
			service.playlistId = msg.getData().getInt("PlayListId");
			service.playlistName = msg.getData().getString("PlayListName");
			CTrackInfo.trace();

			service.sendNotification();
			break;
		case 11:
			service.pauseTrack();
			break;
		case 6:
			service.removeNotification();
			break;
		case 15: {
			final int direction = msg.arg1;
			final int skip = msg.arg2;

			// When arg2 is 1 the current track is stopped first. Either way the update timer is
			// stopped and its static running flag and executor are reset before the change.
			if (skip == 1) {
				service.stopTrack(0);
			}

			AudioService.stopUpdateTimer();

			AudioService.updateTimerRunning = false;
			AudioService.updateExecutor = null;
			service.changeTrack(direction, skip);
			break;
		}
		case 13: {
			final int position = msg.arg1;
			service.seekTrack(position);
			break;
		}
		case 10: {
			service.trackId = msg.arg1;
			// A track that cannot be loaded is reported as a player error (message 0).
			if (service.loadTrack(service.trackId) < 0) {
				final Bundle bundle = new Bundle();
				final Message error = new Message();
				bundle.putInt("msg", 0);
				bundle.putInt("ErrorCode", MediaPlayer.MEDIA_ERROR_UNKNOWN);
				error.setData(bundle);
				service.sendMessageToUI(error);
			}
			break;
		}
		case 12: {
			final int saveTime = msg.arg1;
			service.stopTrack(saveTime);
			break;
		}
		case 14:
			service.startUpdateTimer();
			service.resumeTrack();
			break;
		case 16:
			break;
		case 17: {
			service.notificationState = msg.arg1;
			break;
		}
		case 18: {
			service.trackId = msg.getData().getInt("lptTrackId");
			service.playlistId = msg.getData().getInt("PlayListId");
			service.playlistName = msg.getData().getString("PlayListName");

			// Unlike case 3, this case also stores the playlist id and name in prefs and sends no
			// notification.
			final android.content.SharedPreferences.Editor editor = service.prefs.edit();
			editor.putInt("PlayListId", msg.getData().getInt("PlayListId"));
			editor.putString("PlayListName", msg.getData().getString("PlayListName"));
			editor.commit();

			break;
		}
		default:
			super.handleMessage(msg);
		}
	}

}
