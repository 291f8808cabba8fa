/*
 * Registers, on the given activity, a TimerStopReceiver for the audio service's timer-expired
 * action. It also keeps the default shared preferences, which that receiver writes to.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.library.AudioService;

/**
 * Receiver Registry
 * 
 */
public final class ReceiverRegistry {

	public ReceiverRegistry(Activity activity) 
	{
		this.activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public final void register() 
	{
		receiver = new TimerStopReceiver(this);
		IntentFilter filter = new IntentFilter (AudioService.actionTimerExpired);
		activity.registerReceiver(receiver, filter);
	}

	public final void unregister() 
	{
		// The null check makes a second unregister, or one made before register, do nothing.
		if (receiver != null)
		{
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	Activity activity;
	SharedPreferences prefs;

	private BroadcastReceiver receiver = null;
}
