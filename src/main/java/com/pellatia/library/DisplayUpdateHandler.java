/*
 * Reacts to status messages from the playback engine, keyed on the int "msg" in the data bundle
 * rather than msg.what. Type 1 records elapsed time, and type 2 marks a finished track and picks
 * the next play command. Type 3 reports the loaded track id, negative on a run-out that may move
 * playback to another folder or group, and type 0 handles player errors. Several branches act only
 * when no client is registered, in which case the service itself drives playback, widgets and
 * notifications.
 */
package com.pellatia.library;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

final class DisplayUpdateHandler extends Handler {

	private AudioService service;

	DisplayUpdateHandler(final AudioService parent) {
		this.service = parent;
	}

	@Override
	public final void handleMessage(final android.os.Message msg) {

		int message_type = msg.getData().getInt("msg");

		if (message_type == 1) {
			service.elapsedTime = msg.getData().getInt("elapseTime");

			// Every elapsed-time update is saved as the resume point; the secondary listener gets
			// it, with code 43, only while a UI is connected.
			service.saveResumeTime();
			if (AudioService.secondaryListener != null && AudioService.uiConnected) {

				AudioService.secondaryListener.onStatus("" + service.elapsedTime, 43);
			}

		} else if (message_type == 2) {
			// With a client registered nothing happens here. Otherwise DoingCrossFade is set true,
			// and it is cleared again when the type-3 message arrives.
			if (service.clients.size() == 0) {
				final SharedPreferences.Editor editor = service.prefs.edit();
				editor.putBoolean("DoingCrossFade", true);
				editor.commit();

				if (CCommandFramework.betaMode) {
					final boolean rc = msg.getData().getBoolean("beta");

					if (rc) {
						Toast.makeText(service, R.string.strPlaybackLimitation, Toast.LENGTH_LONG).show();
					}
				}

				final int repeat_mode = service.prefs.getInt("RepeatMode", 0);

				if (repeat_mode == 2) {
					// Repeat One mode replays the current track instead of moving on
					AudioService.commandFramework.Pellatia_Command_Stop(0);
					AudioService.commandFramework.Pellatia_Command_Play(service.trackId);
				} else {
					CTrackInfo.trace();
					// Sort order 0 moves forward with +1 and any other order moves backward with
					// -1. Playlist 13 always moves forward; e.g. sort 1 there still calls
					// ChangeTrack(1, 0).
					int sort_mode = service.prefs.getInt("prefKeySortOrder", 0);
					if (service.playlistId == 13) {
						sort_mode = 0;
					}

					if (sort_mode == 0) {
						AudioService.commandFramework.Pellatia_Command_ChangeTrack(1, 0);
					} else {
						AudioService.commandFramework.Pellatia_Command_ChangeTrack(-1, 0);
					}
				}
			}
		} else if (message_type == 3) {
			CTrackInfo.trace();
			final int lpt_id = msg.getData().getInt("lptTrackId");

			boolean bIsRunOut = false;
			int newTrackId = lpt_id;

			// A negative id enters the run-out handling; shouldAdvancePlaylist decides between
			// moving to another folder or group and stopping.
			if (lpt_id < 0) {
				if (CTrackInfo.shouldAdvancePlaylist(service.prefs, service.playlistId)) {
					// Move on to the next playlist group.
					CTrackInfo.trace();

					// Only advance while no client UI is attached.
					if (service.clients.size() != 0 || service.notificationState != 0) {
						// This return skips saving the track id and all the notification work
						// below.
						return;
					}

					CTrackInfo.trace();
					String strNextFolder = "";
					if (service.playlistId == 19) {
						CTrackInfo.trace();

						// A zero or positive trackDelta moves to the next folder, and a negative
						// one moves to the previous folder.
						if (service.trackDelta >= 0) {
							strNextFolder = FolderViewUI.getNextFolderName(service.prefs);
						} else {

							strNextFolder = FolderViewUI.getPreviousFolderName(service.prefs);
						}

						if (strNextFolder.length() != 0) {

							int sort_mode = service.prefs.getInt("prefKeySortOrder", 0);

							int internal_index = 0;
							// Sort order 1 starts at the new folder's last track, and any other
							// order starts at its first; e.g. 12 tracks with order 1 gives index
							// 11.
							if (sort_mode == 1) {
								internal_index = FolderViewUI.getCurrentTrackCount() - 1;
							} else {
								internal_index = 0;
							}

							newTrackId = FolderViewUI.getFolderTrackId(internal_index);
							CTrackInfo.trace();

							// Stop current playback
							AudioService.commandFramework.Pellatia_Command_Stop(1);

							service.playlistName = strNextFolder;
							service.pendingIndex = internal_index;
							AudioService.commandFramework.Pellatia_Command_SetActivePlayList(service.playlistId, service.playlistName,
									service.pendingIndex);

							service.trackId = newTrackId;
							service.startPlayback();
						} else {
							// Nothing in the playlist. Stop playback.
							CTrackInfo.trace();

							AudioService.setPlaybackOff(service.prefs);
							CTrackInfo.trace();

							// Clearing the sign bit makes the id non-negative before it is saved,
							// e.g. 0x80000005 becomes 5.
							newTrackId = newTrackId & 0x7FFFFFFF;
							service.elapsedTime = 0;
							bIsRunOut = true;
						}
					} else if (service.playlistId == 16
							|| service.playlistId == 15
							|| service.playlistId == 17) {
						CTrackInfo.trace();
						// Move to next group
						final String sNextGroup = AudioArtistUI.advanceTrack(service.playlistId, service.trackDelta);
						// Playlists 15, 16 and 17 step to the next group the same way; an empty
						// name means none is left and playback runs out.
						if (sNextGroup.length() != 0) {

							int sort_mode = service.prefs.getInt("prefKeySortOrder", 0);

							int internal_index = 0;
							if (sort_mode == 1) {
								internal_index = AudioArtistUI.getCurrentTrackCount() - 1;
							} else {
								internal_index = 0;
							}

							newTrackId = AudioArtistUI.getTrackId(internal_index);
							CTrackInfo.trace();

							// Stop current playback
							AudioService.commandFramework.Pellatia_Command_Stop(1);

							service.playlistName = sNextGroup;
							service.pendingIndex = internal_index;
							AudioService.commandFramework.Pellatia_Command_SetActivePlayList(service.playlistId, service.playlistName,
									service.pendingIndex);

							service.trackId = newTrackId;
							service.startPlayback();
						} else {
							// Nothing in the playlist. Stop playback.
							CTrackInfo.trace();

							AudioService.setPlaybackOff(service.prefs);
							CTrackInfo.trace();

							newTrackId = newTrackId & 0x7FFFFFFF;
							service.elapsedTime = 0;
							bIsRunOut = true;
						}
					}
				} else {
					CTrackInfo.trace();

					AudioService.setPlaybackOff(service.prefs);
					CTrackInfo.trace();

					newTrackId = newTrackId & 0x7FFFFFFF;
					service.elapsedTime = 0;
					bIsRunOut = true;
				}
			}

			// Reached on every type-3 path except the early return.
			service.trackId = newTrackId;
			service.saveTrackId();

			if (service.clients.size() == 0) {

				final SharedPreferences.Editor editor = service.prefs.edit();
				editor.putBoolean("DoingCrossFade", false);
				editor.commit();

				// A run-out without a client reports stopped status (42) to the secondary listener
				// when a UI is connected, and otherwise to the broadcast, widgets and primary
				// listener. It then drops the notification, while a normal load refreshes it.
				if (bIsRunOut) {
					if (AudioService.secondaryListener != null && AudioService.uiConnected) {
						final String sKey = service.buildTrackKey();
						AudioService.secondaryListener.onStatus(sKey, 42);
					} else {
						service.broadcastTrackInfo();
						if (service.widgetSmall != null) {
							service.widgetSmall.updateWidgetForTrack(service, AudioService.actionUpdateLpt);
						}
						if (service.widgetLarge != null) {
							service.widgetLarge.updateForCommand(service, AudioService.actionUpdateLpt);
						}
						if (AudioService.primaryListener != null) {
							AudioService.primaryListener.onStatus("", 42);
						}
					}

					AudioService.playRequested = true;
					service.removeNotification();
					CTrackInfo.trace();
				} else {
					AudioService.playRequested = true;
					service.sendNotification();
				}
			} else {
				// With a client registered, the notification is refreshed only while
				// notificationState is 0.
				if (service.notificationState == 0) {
					service.sendNotification();
				}
			}
		} else if (message_type == 0) {
			CTrackInfo.trace();
			if (service.clients.size() == 0) {
				final int nErrorID = msg.getData().getInt("ErrorCode");

				// Without mounted external storage, playback is turned off, listeners or widgets
				// are told, and the method returns early. Otherwise the failed track is skipped in
				// the sort direction, and playlist 13 always goes forward.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(service, R.string.strWarningNoSdCard, Toast.LENGTH_SHORT).show();
					service.removeNotification();

					service.setPlaybackState(false);
					if (AudioService.secondaryListener != null && AudioService.uiConnected) {

						final String sKey = service.buildTrackKey();
						AudioService.secondaryListener.onStatus(sKey, 42);
					} else {
						if (service.widgetSmall != null) {
							service.widgetSmall.updateWidgetForTrack(service, AudioService.actionUpdateLpt);
						}
						if (service.widgetLarge != null) {
							service.widgetLarge.updateForCommand(service, AudioService.actionUpdateLpt);
						}
						if (AudioService.primaryListener != null) {
							AudioService.primaryListener.onStatus("", 42);
						}
					}
					return;
				} else {
					int sort_mode = service.prefs.getInt("prefKeySortOrder", 0);
					if (service.playlistId == 13) {
						sort_mode = 0;
					}

					if (sort_mode == 0) {
						service.skipNext();
					} else {
						service.skipPrevious();
					}
				}
			} else {
				CTrackInfo.trace();
				super.handleMessage(msg);
			}

			// Paths that do not return early set playRequested when a UI is connected.
			if (AudioService.uiConnected) {
				AudioService.playRequested = true;
			}
		}
	}

}
