/*
 * Turns the broadcasts that LockScreenMonitor registers for into handler messages, so the matching
 * hook runs from the handler's message queue rather than inside onReceive. Configuration changes
 * become code 300, the three time-related actions share code 301, and battery changes become code
 * 302.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Message;
import android.util.Log;

final class MonitorReceiver extends BroadcastReceiver {
	private LockScreenMonitor monitor;
	
	MonitorReceiver(LockScreenMonitor monitor) {
		this.monitor = monitor;
	}
	
	public final void onReceive(Context context, Intent intent ) {
    	String action = intent.getAction();
    	
    	Log.d("Info.LockScreenMonitor", "received broadcast "  + action);
    	    	
    	if( Intent.ACTION_CONFIGURATION_CHANGED.equals( action ) )
    	{
			Message msg = monitor.handler.obtainMessage( 300 );
			monitor.handler.sendMessage( msg );
    	}
    	else if ( Intent.ACTION_TIME_TICK.equals( action ) ||
                Intent.ACTION_TIME_CHANGED.equals( action ) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals( action ) )
    	{
    		
    		Message msg = monitor.handler.obtainMessage( 301 );
			monitor.handler.sendMessage( msg );    		
    	}
    	else if ( Intent.ACTION_BATTERY_CHANGED.equals( action ) )
    	{
    		// If an extra is missing, the battery status falls back to BATTERY_STATUS_UNKNOWN and
    		// the level to 0; both travel as the message's arg1 and arg2.
    		final int status = intent.getIntExtra( BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	    	final int level = intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
    		Message msg = monitor.handler.obtainMessage( 302, status, level );
			monitor.handler.sendMessage( msg );
    	}
    }

}
