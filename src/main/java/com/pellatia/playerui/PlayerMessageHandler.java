/*
 * Dispatches messages for the player activity. A what-4 message resumes playback once; every other
 * message carries a Bundle whose "msg" int selects the case: 1 elapsed time, 2 a next-track id, 3
 * a new current-track id, 0 an error code, 100 a fade result, 35 a play state and 36 a status
 * call. The cases share PlayerUI state, chiefly currentTrack, crossFader, seekMode, seekDirection
 * and failedTrackCount. They also share the "DoingCrossFade" preference, which is set true when a
 * non-short fade starts and cleared by case 100, case 3 and the generic error path.
 */
package com.pellatia.playerui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.EffectsPreferences;
import com.pellatia.library.PellatiaAudioWidgetProvider;
import com.pellatia.library.PellatiaAudioWidgetProviderLarge;
import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

final class PlayerMessageHandler extends Handler {
	final PlayerUI player;
	/**
	 * Next-track id from msgType 2, kept across messages; -1 means none is pending, and it goes
	 * back to -1 after a positive-id fade starts.
	 */
	private int pendingTrackId = -1;

	PlayerMessageHandler(PlayerUI player) {
		super();
		this.player = player;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// wasBound is set after resuming, so any later what-4 message is ignored.
		if (msg.what == 4 && !player.wasBound)
		{
			CTrackInfo.trace();
			// A current track id of -5 clears suppressAutoPlay before resumePlayback runs.
			if (player.currentTrack.m_iTrackId == -5)
			{
				player.suppressAutoPlay = false;
			}
			player.resumePlayback();
			player.wasBound = true;
			return;
		}
		else if (msg.what == 4)
		{
			return;
		}

		Bundle messageBundle = msg.getData();
		int msgType = messageBundle.getInt("msg");
		CTrackInfo.trace();
		if (msgType == 1)
		{
			// Any time report resets the consecutive-failure count used by
			// PlaybackErrorNextClickListener.
			player.failedTrackCount = 0;
			int elapsedTime = messageBundle.getInt("elapseTime");
			// The delay filters reports during a seek. With seekMode 2, seekDirection 1 and a
			// stored elapsed time of 10000, the delay is 2000, so reports below 12000 are dropped.
			// With seekDirection -1 the delay is -2000, so only reports at or below 8000 pass.
			// Direction 0 accepts every report.
			int display_time_delay = player.seekMode*player.seekDirection*1000;
			boolean updateSeekTime = (player.seekDirection == 1 && elapsedTime >= (player.currentTrack.m_iElapsedTime + display_time_delay)) ||
				(player.seekDirection == -1 && elapsedTime <= (display_time_delay + player.currentTrack.m_iElapsedTime)) ||
				player.seekDirection == 0;
			if (updateSeekTime)
			{
				player.currentTrack.m_iElapsedTime = elapsedTime;
				CTrackInfo.trace();
				// Clamping keeps the label and the progress bar from going past the track's total
				// time.
				if (player.currentTrack.m_iElapsedTime > player.currentTrack.m_iTotalTime)
				{
					CTrackInfo.trace();
					player.currentTrack.m_iElapsedTime = player.currentTrack.m_iTotalTime;
				}
				String elapsedTimeStr = player.currentTrack.getElapsedText();

				player.timeElapsedView.setText(elapsedTimeStr);
				player.progressBar.setProgress(player.currentTrack.m_iElapsedTime);	// the progress bar
			}
		}
		else if (msgType == 100)
		{
			// msgType 100: a fade task has ended. If it is the one in the field, its bitmaps are
			// released and the field cleared, because a non-null crossFader stops a new fade from
			// starting in msgType 2; a replaced fade's end leaves the running one.
			if (player.crossFader != null && player.crossFader.getStatus() == AsyncTask.Status.FINISHED)
			{
				player.crossFader.recycleBitmaps();
				player.crossFader = null;
			}
			final int transactionStatus = messageBundle.getInt("result");
			if (transactionStatus == 2) {
				player.updateAlbumArt();
			}

			// The flag is cleared whatever the result, so a failed fade also ends the cross-fade
			// state.
			SharedPreferences.Editor editor = player.prefs.edit();
			editor.putBoolean("DoingCrossFade", false);
			editor.commit();
		}
		else if (msgType == 2)
		{
			// Fade handling runs only when seekMode is 1. For any other mode, the only change here
			// is that an m_iIsPlayed of 0 becomes -1.
			if (player.seekMode == 1)
			{
				// A negative id starts a fade at once, with no size check, and ends a fade still
				// running. Masking off the sign bit gives the id, e.g. -2147483643 & 0x7fffffff = 5.
				pendingTrackId = messageBundle.getInt("nextTrackId");
				if (pendingTrackId < 0)
				{
					pendingTrackId &= 0x7fffffff;
					if (player.crossFader != null)
					{
						player.crossFader.stop();
						player.crossFader.recycleBitmaps();
					}
					player.crossFader = new AlbumArtFadeTask(player.currentTrack.m_iTrackId, pendingTrackId, player.spectrumView, player.commandFramework, player, player.artWidth, player.artHeight);
					player.crossFader.setPreviousBitmap(player.spectrumView.getAlbumArt());
					player.crossFader.setMessenger(player.replyMessenger);
					player.crossFader.setContext(player);
					AlbumArtFadeTask.doNothing();
					player.crossFader.execute();
				}
				else if ((player.currentTrack.m_iIsPlayed == 1) && (!player.shortTrack))
				{
					if (player.crossFader != null)
					{
						CTrackInfo.trace();
					}
					else
					{
						// Info field 6 is read into a one-element array as the duration in ms.
						// Below 16000 the track counts as short, so gapless defaults are used and
						// no fade starts.
						int[] durationOut = new int[1];
						player.commandFramework.Pellatia_Command_GetTrackInfo(pendingTrackId, 6, durationOut);
						int duration = durationOut[0];
						if (duration < 16000)
						{
							EffectsPreferences.applyGaplessDefault(player.commandFramework);
							player.shortTrack = true;
							CTrackInfo.trace();
						}
						else
						{
							EffectsPreferences.applyCrossFadeSettings(player.prefs, player.commandFramework);
							player.shortTrack = false;
							CTrackInfo.trace();
						}
						// A short track skips the fade: any fader is released and the pending id
						// is copied straight into currentTrack.
						if (!player.shortTrack)
						{
							CTrackInfo.trace();
							SharedPreferences.Editor editor = player.prefs.edit();
							editor.putBoolean("DoingCrossFade", true);
							editor.commit();
							player.crossFader = new AlbumArtFadeTask(player.currentTrack.m_iTrackId, pendingTrackId, player.spectrumView, player.commandFramework, player, player.artWidth, player.artHeight);
							player.crossFader.setPreviousBitmap(player.spectrumView.getAlbumArt());
							player.crossFader.setMessenger(player.replyMessenger);
							player.crossFader.setContext(player);
							if (!player.prefs.getBoolean("prefKeyGaplessPlayback", false)
									&& Integer.parseInt(player.prefs.getString("prefKeyCrossfadingDuration", "3")) != 0)
							{
								AlbumArtFadeTask.doNothing();
							}
							else
							{
								AlbumArtFadeTask.doNothing();
							}
							player.crossFader.execute();
							// Clearing the id here means a later no-fade branch will not copy a
							// stale id into currentTrack.
							pendingTrackId = -1;
						}
						else
						{
							if (player.crossFader != null)
							{
								player.crossFader.recycleBitmaps();
								player.crossFader = null;
							}
							if (pendingTrackId != -1)
							{
								player.currentTrack.m_iTrackId = pendingTrackId;
								CTrackInfo.trace();
							}
							CTrackInfo.trace();
						}
					}
				}
				else
				{
					// The same no-fade handling applies when the track is not playing or the
					// previous check marked it short.
					if (player.crossFader != null)
					{
						player.crossFader.recycleBitmaps();
						player.crossFader = null;
					}
					if (pendingTrackId != -1)
					{
						player.currentTrack.m_iTrackId = pendingTrackId;
						CTrackInfo.trace();
					}
					CTrackInfo.trace();
				}
			}
			else if (player.currentTrack.m_iIsPlayed == 0)
			{
				player.currentTrack.m_iIsPlayed = -1;
			}
			// Every msgType 2 resets the failure count and marks the current track as played.
			player.failedTrackCount = 0;
			player.currentTrack.m_iTrackPlayed = 1;
			// The limitation toast shows only when the framework's playbackLimited flag is set and
			// the bundle's "beta" is true.
			if (CCommandFramework.playbackLimited)
			{
				if(messageBundle.getBoolean("beta"))
				{
					Toast.makeText(player, R.string.strPlaybackLimitation, Toast.LENGTH_LONG).show();
				}
			}
			// The track change is skipped while seeking backward, i.e. seekDirection is negative.
			if (player.seekDirection >= 0)
			{
				CTrackInfo.trace();
				PlayerUI.changeTrack(player,1,0);
			}
		}
		else if (msgType == 3)
		{
			CTrackInfo.trace();
			// pendingSeek is incremented before the running fade is cancelled and the flag
			// cleared.
			player.pendingSeek += 1;
			CTrackInfo.trace();
			if (player.crossFader != null)
			{
				player.crossFader.cancel();
			}
			SharedPreferences.Editor editor = player.prefs.edit();
			editor.putBoolean("DoingCrossFade", false);
			editor.commit();

			int trackId = messageBundle.getInt("lptTrackId");
			CTrackInfo.trace();
			// A negative id either moves to the next group, or stops and then loads the id with
			// its sign bit masked off. When shouldAdvancePlaylist holds, the state saved after
			// moveToNextGroup is read from currentTrack, and the handler returns without applying
			// trackId.
			if (trackId < 0)
			{
				if (CTrackInfo.shouldAdvancePlaylist(player.prefs, player.playListId))
				{
					AudioService.playRequested = true;

					PlayerUI.moveToNextGroup(player);
					Intent lastPlayedIntent = new Intent();
					lastPlayedIntent.putExtra("PlayListId", player.playListId);
					lastPlayedIntent.putExtra("PlayListName", player.playListName);
					lastPlayedIntent.putExtra("IndexNo", player.playListIndex);
					lastPlayedIntent.putExtra("lptTrackId", player.currentTrack.m_iTrackId);
					lastPlayedIntent.putExtra("lptResumeTime", player.currentTrack.m_iElapsedTime);
					lastPlayedIntent.putExtra("lptTitle", player.currentTrack.m_sTitle);
					lastPlayedIntent.putExtra("lptAlbum", player.currentTrack.m_sAlbum);
					lastPlayedIntent.putExtra("lptArtist", player.currentTrack.m_sArtist);
					LastPlayedPrefs.saveLastPlayed(lastPlayedIntent, player.prefs);

					// notify both home screen widgets of the change
					Intent widgetIntent = new Intent(player, PellatiaAudioWidgetProvider.class);
					widgetIntent.setAction(PellatiaAudioWidgetProvider.actionUpdateWidget);
					widgetIntent.putExtra("msg", "Message for Button 1");
					player.sendBroadcast(widgetIntent);
					Intent largeWidgetIntent = new Intent(player, PellatiaAudioWidgetProviderLarge.class);
					largeWidgetIntent.setAction(PellatiaAudioWidgetProviderLarge.updateAction);
					largeWidgetIntent.putExtra("msg", "Message for Button 1");
					player.sendBroadcast(largeWidgetIntent);

					AudioService.notifyListenersRefresh();

					CTrackInfo.trace();
					return;
				}
				// The stop path pauses and hides the spectrum, resets play state and counters,
				// shows the play icon and refreshes the time display before the id is masked.
				if (player.spectrumView != null)
				{
					player.spectrumView.setSpectrumPaused(true);
					player.spectrumView.setShowSpectrum(false);
				}
				player.currentTrack.m_iIsPlayed = -1;
				player.failedTrackCount = 0;
				player.playButton.setImageResource(R.drawable.play_button);
				String elapsedText = player.currentTrack.getElapsedText();
				player.timeElapsedView.setText(elapsedText);
				player.progressBar.setProgress(player.currentTrack.m_iElapsedTime);
				// The same sign-bit mask as in msgType 2, e.g. -2147483641 & 0x7fffffff = 7.
				trackId &= 0x7fffffff;

				player.sendStatusToService();
			}

			// Id, elapsed time and played flag are set first; the framework call then fills
			// currentTrack's remaining fields, so the refresh calls below read the new track.
			player.currentTrack.m_iTrackId = trackId;
			player.currentTrack.m_iElapsedTime = 0;
			player.currentTrack.m_iTrackPlayed = 0;
			player.commandFramework.Pellatia_Command_GetTrackInfo(player.currentTrack.m_iTrackId, player.currentTrack);
			CTrackInfo.trace();
			player.resetSeek();
			player.refreshTrackInfo();
			player.updateAlbumArt();
			AudioService.playRequested = true;
		}
		else if (msgType == 0)
		{
			int errorCode = messageBundle.getInt("ErrorCode");
			CTrackInfo.trace();

			// A storage state other than mounted takes precedence over the error code. In that
			// case the Playstate check may click play, and a non-cancelable dialog exits through
			// ExitDialogClickListener2. resetSeek is not called on this path.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED))
			{
				if (player.prefs.getBoolean("Playstate", false))
				{
					player.progressBar.setProgress(0);
					player.timeElapsedView.setText("00:00");
					player.playClick.onClick(player.playButton);
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(player);
				alertDialog.setTitle(R.string.strWarningNoSdCardTitle);
				alertDialog.setMessage(R.string.strWarningNoSdCard)
						.setCancelable(false)
						.setPositiveButton(R.string.strBtnText_Ok, new ExitDialogClickListener2(this));
				AlertDialog alert = alertDialog.create(); 
				alert.show();
			}
			else
			{
				// For -100 only a toast shows. For -103 the seek is reset and the track changed
				// before the toast. For -555 playback stops and the dialog exits the activity. For
				// -222 shutdownPlayback(0) runs before finish. Any other code ends the fade and
				// offers the next track.
				if (errorCode == -100)
				{
					Toast.makeText(player, R.string.strWarningSeekNotSupported, Toast.LENGTH_SHORT).show();
				}
				else if (errorCode == -103)
				{
					player.resetSeek();
					PlayerUI.changeTrack(player,1,0);
					Toast.makeText(player, R.string.strWarningCrossFadeSeekErr, Toast.LENGTH_SHORT).show();
				}
				else if (errorCode == -555)
				{
					player.commandFramework.Pellatia_Command_Stop(1);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(player);
					alertDialog.setTitle(R.string.strAllocFailTitle);
					alertDialog.setMessage(R.string.strAllocFailMsg)
							.setCancelable(false)
							.setPositiveButton(R.string.strBtnText_Ok, new ErrorExitDialogClickListener(this));
					AlertDialog alert = alertDialog.create(); 
					alert.show();
				}
				else if (errorCode == -222)
				{
					player.shutdownPlayback(0);
					player.finish();
				}
				else
				{
					if (player.crossFader != null)
					{
						player.crossFader.stop();
						player.crossFader.cancel();
					}
					SharedPreferences.Editor editor = player.prefs.edit();
					editor.putBoolean("DoingCrossFade", false);
					editor.commit();
					// A track already marked as played is set back to not played, because the
					// error means it did not complete.
					if (player.currentTrack.m_iTrackPlayed == 1)
					{
						player.currentTrack.m_iTrackPlayed = 0;
					}
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(player);
					alertDialog.setTitle(R.string.strWarningPlaybackErrorTitle);
					alertDialog.setMessage(R.string.strWarningPlayingNext)
							.setCancelable(false)
							.setPositiveButton(R.string.strBtnText_Ok, new PlaybackErrorNextClickListener(this));
					AlertDialog alert = alertDialog.create(); 
					alert.show();
				}
				// resetSeek runs after each code on the mounted branch, including after finish()
				// for -222.
				player.resetSeek();
			}
		}
		else if (msgType == 35)
		{
			// The service's new state is copied into m_iIsPlayed before the info refresh.
			int newState = messageBundle.getInt("newState");
			player.currentTrack.m_iIsPlayed = newState;
			player.refreshTrackInfo();
			
			AudioService.playRequested = true;
			CTrackInfo.trace();
		}
		else if(msgType == 36)
		{
			player.onStatus("", 41);
		}
		else
		{
			CTrackInfo.trace();
		}
	}

}
