/*
 * Receives screen-on broadcasts for the audio service and starts the lock screen activity, named
 * through a string resource for the package. This happens only when no UI is connected, the
 * keyguard is up and playback is on.
 */
package com.pellatia.library;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class ScreenOnReceiver extends BroadcastReceiver {

	private AudioService service;

	ScreenOnReceiver(final AudioService parent) {
		this.service = parent;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			CTrackInfo.trace();
			if (!AudioService.uiConnected) {
				final KeyguardManager km = (KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE);
				final boolean locked = km.inKeyguardRestrictedInputMode();

				// Show the lock screen player while the keyguard is up
				if (locked && AudioService.isPlaybackOn(service.prefs)) {
					final Intent i = new Intent();
					i.setClassName(service.getString(R.string.strPackageName), "com.pellatia.library.LockScreen");
					// NEW_TASK is required to start an activity from a service context, and
					// NO_HISTORY keeps the lock screen out of the back stack once it is left.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					service.startActivity(i);
				}
			}
		}
	}

}
