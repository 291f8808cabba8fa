/*
 * On any received broadcast, marks playback off in the default preferences, saves the last played
 * track and stops AudioService.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.utils.CTrackInfo;

public class ShutdownReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		CTrackInfo.trace();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsPlaybackOn", false);		
		editor.commit();
		// The cast requires the receiving context to be the AudioService instance itself; any
		// other context throws ClassCastException.
		AudioService service = (AudioService)context;
		service.saveLastPlayedTrack();
		service.stopSelf();
		CTrackInfo.trace();
	}//onReceive()
}//class ShutdownReceiver extends BroadcastReceiver
