/*
 * Runnable that, unless the service is paused and while a player exists, sends the player's
 * current position to the client as message 33 and saves it as the resume time.
 */
package com.pellatia.library;

import android.os.Bundle;
import android.os.Message;

import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;


final class TimeUpdateTask implements Runnable {

	private AudioService service;

	public TimeUpdateTask(final AudioService parent) {
		this.service = parent;
	}

	@Override
	public final void run() {
		if (service.paused) {
			CTrackInfo.trace(); // Already paused
		} else {
			if (service.player != null) {
				final Bundle msgData = new Bundle();
				final Message msg = new Message();

				msgData.putInt("msg", 33);
				msgData.putInt("elapseTime", service.player.getCurrentPosition());
				service.elapsedTime = service.player.getCurrentPosition();
				service.saveResumeTime();
				CTrackInfo.trace();

				msg.setData(msgData);
				service.sendMessageToUI(msg);

				// In beta mode playback is cut off after 20 seconds
				if ((service.player != null) && (service.player.getCurrentPosition() > 20000)) {
					if (CCommandFramework.betaMode) {
						service.onTrackCompleted(service.player);
					}
				}
			} else {
				CTrackInfo.trace();

				CTrackInfo.trace();
			}

			CTrackInfo.trace();
			CTrackInfo.trace();

			CTrackInfo.trace();
		}
	}

}
