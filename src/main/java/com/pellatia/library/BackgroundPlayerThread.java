/*
 * Runnable that relays events from the shared AudioService framework to the service until the
 * thread is interrupted or polling fails. It runs at background priority. On each pass it creates
 * the framework if the static field is still null, polls once for a message type and an integer
 * payload, and packs both into a Bundle keyed "msg" plus a key chosen by the type. The same bundle
 * is then sent to the service's handler and to the UI via sendMessageToUI.
 */
package com.pellatia.library;

import android.os.Bundle;
import android.os.Message;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.VolumeUtils;

final class BackgroundPlayerThread implements Runnable
{
	private AudioService context;

	BackgroundPlayerThread(AudioService context)
	{
		this.context = context;
	}

	public final void run()
	{
		CTrackInfo.trace();

		CTrackInfo.trace();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		CTrackInfo.trace();

		// One-element arrays act as out-parameters for the poll call: slot 0 receives the message
		// type and the integer payload for that type.
		int[] msgType = new int[1];
		int[] ptrToPpData = new int[1];
		int pollStatus;

		CTrackInfo.trace();

		while (!Thread.interrupted())
		{
			CTrackInfo.trace();

			// The framework is created lazily here; if creation fails, the service stops itself
			// and the thread exits without polling.
			if (AudioService.commandFramework == null)
			{
				AudioService.commandFramework = AudioService.initFramework(context);
				if (AudioService.commandFramework == null)
				{
					CTrackInfo.trace();
					CTrackInfo.trace();
					this.context.stopSelf();
					break;
				}
			}
			
			// Any non-zero poll status ends the loop, and so the thread.
			pollStatus = AudioService.commandFramework.Pellatia_Command_PollUpdates(msgType, ptrToPpData);
			if (pollStatus != 0)
			{
				CTrackInfo.trace();
				break;
			}
			
			// New objects are made on every pass because an Android Message cannot be sent twice,
			// so the handler and the UI each get their own Message; both carry the same bundle.
			Bundle bundle = new Bundle();
			Message handlerMessage = new Message();
			Message uiMessage = new Message();
			
			if (msgType[0] == 1)
			{
				// Type 1 carries an elapsed time, forwarded as "elapseTime"; this branch also
				// registers the media button and refreshes the volume.
				this.context.registerMediaButton();
				bundle.putInt("msg", 1);
				bundle.putInt("elapseTime", ptrToPpData[0]);
				handlerMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				uiMessage.setData(bundle);
				this.context.sendMessageToUI(uiMessage);
				CTrackInfo.trace();
				
				this.context.volume = VolumeUtils.getVolumeDb(this.context);
				// lastVolume only changes when the freshly read dB value differs from the last
				// one.
				if (this.context.volume != this.context.lastVolume)
				{
					this.context.lastVolume = this.context.volume;
				}
				
				// In beta mode, an elapsed value over 20000 sends an extra msg 2 with "beta"
				// false. It uses a new bundle so the type 1 data already sent is not altered.
				if (ptrToPpData[0] > 20000 && CCommandFramework.betaMode)
				{
					Message betaMessage = new Message();
					Message betaUiMessage = new Message();

					bundle = new Bundle();

					bundle.clear();
					bundle.putInt("msg", 2);
					bundle.putBoolean("beta", false);
					betaMessage.setData(bundle);
					this.context.handler.sendMessage(betaMessage);
					betaUiMessage.setData(bundle);
					this.context.sendMessageToUI(betaUiMessage);
				}
			}
			else if (msgType[0] == 4)
			{
				CTrackInfo.trace();
				// Type 4 fetches a track-info string for the service's current trackId with
				// selector 7 and sends it as "aapath"; the poll payload is not used.
				String albumArtData = AudioService.commandFramework.Pellatia_Command_GetTrackInfo(this.context.trackId, 7, "");
				CTrackInfo.trace();
				bundle.putInt("msg", 4);
				bundle.putString("aapath", albumArtData);
				handlerMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				uiMessage.setData(bundle);
				this.context.sendMessageToUI(uiMessage);
			}
			else if (msgType[0] == 3)
			{
				bundle.putInt("msg", 3);
				// Type 3 forwards its payload as "lptTrackId".
				bundle.putInt("lptTrackId", ptrToPpData[0]);
				handlerMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				uiMessage.setData(bundle);
				this.context.sendMessageToUI(uiMessage);
				CTrackInfo.trace();
			}
			else if (msgType[0] == 0)
			{
				CTrackInfo.trace();
				// Type 0 carries an error code; only -14 also sets the static playRequested flag,
				// and every code is still forwarded as "ErrorCode".
				if (ptrToPpData[0] == -14)
				{
					AudioService.playRequested = true;
				}
				bundle.putInt("msg", 0);
				bundle.putInt("ErrorCode", ptrToPpData[0]);

				handlerMessage.setData(bundle);
				uiMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				this.context.sendMessageToUI(uiMessage);
			}
			else if (msgType[0] == 6)
			{
				// Types 6 and 2 both send the payload as "nextTrackId" and differ only in the
				// "msg" value; type 1's beta message also uses msg 2, but with a "beta" key
				// instead.
				bundle.putInt("msg", 6);
				bundle.putInt("nextTrackId", ptrToPpData[0]);

				handlerMessage.setData(bundle);
				uiMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				this.context.sendMessageToUI(uiMessage);
			}
			else if (msgType[0] == 2)
			{
				CTrackInfo.trace();
				bundle.putInt("msg", 2);
				bundle.putInt("nextTrackId", ptrToPpData[0]);

				handlerMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				uiMessage.setData(bundle);
				this.context.sendMessageToUI(uiMessage);
			}
			else if (msgType[0] == 5)
			{
				CTrackInfo.trace();
				this.context.getString(R.string.strBookmarkAdded);
				CTrackInfo.trace();
				
				CTrackInfo.trace();

				// Type 5 forwards its payload as "msgStatus". A type outside 0–6 falls through
				// every branch and sends nothing.
				bundle.putInt("msg", 5);
				bundle.putInt("msgStatus", ptrToPpData[0]);

				handlerMessage.setData(bundle);
				this.context.handler.sendMessage(handlerMessage);
				uiMessage.setData(bundle);
				this.context.sendMessageToUI(uiMessage);
			}
		}
		
		// Reached after an interrupt, a failed poll or a failed framework creation.
		CTrackInfo.trace();
	}
}
