/*
 * On the timer-expired broadcast, turns the timer preference off, sets result 1006 on the
 * registry's activity, and finishes that activity.
 */
package com.pellatia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pellatia.ap.lite.R;

final class TimerStopReceiver extends BroadcastReceiver 
{
	TimerStopReceiver (ReceiverRegistry owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		CTrackInfo.trace();
		SharedPreferences.Editor editor = owner.prefs.edit();
		editor.putBoolean(context.getString(R.string.prefKeyTimer), false);
		// commit writes synchronously, so the flag is stored before the activity finishes.
		editor.commit();
		owner.activity.setResult(1006);
		owner.activity.finish();
	}

	private ReceiverRegistry owner;
}
