/*
 * Counts down a sleep period. When it ends, it turns playback off and pushes the stopped state to
 * the secondary listener, broadcast receivers, widgets and the primary listener. Ticks do nothing.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;

import com.pellatia.utils.CTrackInfo;

public final class SleepTimer extends CountDownTimer {

	private AudioService service;

	private AudioService serviceRef;

	public SleepTimer(final AudioService parent, final Context context, final long lSeconds) {
		// CountDownTimer takes the duration in milliseconds and ticks every 1000 ms.
		super(lSeconds, 1000);

		this.service = parent;
		// The context is cast to AudioService, so it must be the service itself; it is used only
		// to stop the service.
		this.serviceRef = (AudioService) context;
	}

	@Override
	public final void onFinish() {
		CTrackInfo.trace();

		CTrackInfo.trace();

		AudioService.playRequested = false;

		service.setPlaybackState(false);

		if (AudioService.secondaryListener != null) {
			AudioService.secondaryListener.onStatus(service.buildTrackKey(), 42);
			AudioService.secondaryListener.onStatus(service.buildTrackKey(), 41);
		}

		service.broadcastTrackInfo();

		if (service.widgetSmall != null) {
			service.widgetSmall.updateWidgetForTrack(service, AudioService.actionUpdateLpt);
		}
		if (service.widgetLarge != null) {
			service.widgetLarge.updateForCommand(service, AudioService.actionUpdateLpt);
		}

		final Intent intent = new Intent(AudioService.actionTimerExpired);
		service.sendBroadcast(intent);

		if (AudioService.primaryListener != null) {
			AudioService.primaryListener.onStatus("", 41);
		}

		// With no client registered the service stops itself; otherwise it keeps running and
		// message 36 is sent to the client.
		if (service.clients.size() == 0) {
			CTrackInfo.trace();
			serviceRef.stopSelf();
		} else {
			final Bundle msgData = new Bundle();
			final Message msg = new Message();

			msgData.putInt("msg", 36);
			msg.setData(msgData);
			service.sendMessageToUI(msg);
			CTrackInfo.trace();
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {

	}

}
