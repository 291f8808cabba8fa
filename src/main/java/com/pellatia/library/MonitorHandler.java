/*
 * Runs LockScreenMonitor's hooks for the message codes that MonitorReceiver posts: 300 for
 * configuration, 301 for time and 302 for battery changes; any other code is ignored.
 */
package com.pellatia.library;

import android.os.Handler;
import android.os.Message;

final class MonitorHandler extends Handler {
	private LockScreenMonitor monitor;
	
	MonitorHandler(LockScreenMonitor monitor) {
		this.monitor = monitor;
	}
	
	public final void handleMessage(Message msg) {
		switch (msg.what) {        
        case 302:
        	monitor.onBatteryChanged();
        	break;
        case 301:
        	monitor.onTimeTick();
        	break;
        case 300:
        	monitor.onConfigChanged();
        	break;
		}
	}
}
