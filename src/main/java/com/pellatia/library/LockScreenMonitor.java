/*
 * Watches system broadcasts for time, time zone, configuration and battery changes while it is
 * started. MonitorReceiver turns each matching broadcast into a numbered message on the shared
 * handler, and MonitorHandler dispatches that message to the onBatteryChanged, onTimeTick or
 * onConfigChanged hook. startMonitoring must come before stopMonitoring, because Android throws
 * when a receiver that is not registered is unregistered.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public final class LockScreenMonitor {
	private final Context context;
	private final MonitorCallback callback;
	/**
	 * Package-visible so that MonitorReceiver can post messages through it.
	 */
	final Handler handler;	
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	
	public LockScreenMonitor(Context context, MonitorCallback callback) {
		this.context = context;
		this.callback = callback;
		handler = new MonitorHandler(this);
		filter = new IntentFilter();
        filter.addAction( Intent.ACTION_CONFIGURATION_CHANGED );
        filter.addAction( Intent.ACTION_TIME_TICK );
        filter.addAction( Intent.ACTION_TIME_CHANGED );
        filter.addAction( Intent.ACTION_BATTERY_CHANGED );
        filter.addAction( Intent.ACTION_TIMEZONE_CHANGED );
		receiver = new MonitorReceiver(this);
	}
	
	protected final void onBatteryChanged() {
	}

	protected final void onTimeTick() {
	}

	protected final void onConfigChanged() {
	}

	public final void startMonitoring() {
		context.registerReceiver(receiver, filter);
	}

	public final void stopMonitoring() {
		context.unregisterReceiver(receiver);		
	}
}
