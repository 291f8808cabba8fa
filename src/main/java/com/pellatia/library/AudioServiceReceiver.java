/*
 * Dispatches broadcast intents for AudioService, reading and writing the service's fields and
 * AudioService's static engine state. Sleep-timer and lock-screen actions are checked by separate
 * ifs. The playback, update, track-info and widget actions form one if/else chain, so at most one
 * of them runs per intent, and the "Command" extra is consulted only when the action matches none
 * of the chain's earlier actions. Playback branches start the engine on demand. They then do
 * nothing but show a toast while external storage isn't mounted or AudioService.pendingStart is
 * set.
 */
package com.pellatia.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

final class AudioServiceReceiver extends BroadcastReceiver {
	
	private AudioService service;
	
	AudioServiceReceiver(AudioService srvc) {
		super();
		this.service = srvc;
	}
	
	public final void onReceive(Context context, 
								Intent intent) {
		String command, action;
    	boolean isInitFWD;
    	
    	// Records whether this intent started the engine; only the toggle and next branches read
    	// it, to push the intent's playlist to the new framework.
    	isInitFWD = false;
    	action = intent.getAction();
    	command = intent.getStringExtra("Command");
    	CTrackInfo.trace(); //Breakpoint 1 for AS::BR::onReceive()
    
    	if (AudioService.actionTimerCommand.equals(action)) {
    		SharedPreferences prefs = service.prefs;
    		int const_min = 60;
    		int const_msec = 1000;
    		
    		// The preference holds minutes as a string, defaulting to "10"; a non-numeric value
    		// makes parseInt throw. Example: "10" gives 60 * 10 * 1000 = 600000 ms. The product is
    		// int arithmetic, so values above 35791 minutes wrap past Integer.MAX_VALUE.
    		int sleepTime = Integer.parseInt(prefs.getString(
    											"prefKeySleepTimer", "10"));
    		// A timer already running is replaced, so only the new one can end playback.
    		if(service.sleepTimer != null) {
    			service.sleepTimer.cancel();
    		}
    		service.sleepTimer = new SleepTimer(service,
    										   service,
    										   (const_min * sleepTime)
    										   *const_msec);
    		service.sleepTimer.start();
    	}
    	
    	/* Cancel sleep timer */
    	if (AudioService.actionTimerCancel.equals(action)) {
    		// Cancelling leaves the reference set, so the next timer command cancels it again
    		// before replacing it.
    		if(service.sleepTimer != null) {
    			service.sleepTimer.cancel();
    		} //End of inner if
    	}
    	
    	/* Register Lock screen */
    	if(AudioService.actionLockScreenRegister.equals(action)) { //Lock screen register
			// A receiver registered before is replaced, not left registered.
			if(service.lockScreenReceiver != null) {
				service.unregisterReceiver(service.lockScreenReceiver);
			}
			service.lockScreenReceiver = new ScreenOnReceiver(service);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			service.registerReceiver(service.lockScreenReceiver, filter);
		}
		/* Unregister lockscreen */
		if(AudioService.actionLockScreenUnregister.equals(action)) {
			// Clearing the field after unregistering keeps the register branch from unregistering
			// the same receiver a second time, which the platform rejects.
			if(service.lockScreenReceiver != null) {
				service.unregisterReceiver(service.lockScreenReceiver);
				service.lockScreenReceiver = null;
			} //End of inner if	
		}
    	
    	if (AudioService.actionTogglePlayPause.equals(action)) {
	    	CTrackInfo.trace(); //Breakpoint 3 for AS::BR::onReceive()
	    	// A new framework is created and its threads started before anything is sent to it;
	    	// this happens even when the storage or rescan check below then refuses the request.
	    	if(!AudioService.isEngineAlive()) {
	    	    AudioService.commandFramework = 
	    	    					AudioService.initFramework(context);
	    	    AudioService.startEngineThreads();
	    	    isInitFWD = true; //Framework is Initialized
	    	    CTrackInfo.trace(); //Breakpoint 4 for AS::BR::onReceive()
	    	} //End of if
			if (!Environment.getExternalStorageState().equals(
														Environment.MEDIA_MOUNTED)) {
				Toast.makeText(service, 
	    			  	  	   R.string.strWarningNoSdCard, 
	    			  	  	   Toast.LENGTH_SHORT).show();
			} else if(AudioService.pendingStart == true) {
				Toast.makeText(service, 
		    				   R.string.strWarningRescanOngoing, 
		   	  	  			   Toast.LENGTH_SHORT).show();
			} else {
				// playRequested works as a gate: a toggle is handled only while it is true, and it
				// is cleared on entry, so further toggles fall to the else branch and are dropped
				// until it is set true again.
				synchronized(AudioService.playRequested) {
					if(AudioService.playRequested) {
						AudioService.playRequested = false;
						int resumeTime;
						// Missing extras read as 0 for the ints and null for the playlist name;
						// they become the service's current selection before the track count is
						// checked.
						service.trackId = intent.getIntExtra(
															"lptTrackId", 0);
						service.playlistId = intent.getIntExtra(
																"PlayListId", 0);
						service.playlistName = intent.getStringExtra(
																	"PlayListName");
						service.pendingIndex = intent.getIntExtra("IndexNo", 0);
						int numberOfTracks = 
							AudioService.commandFramework.Pellatia_Command_GetTrackCount(
																	service.playlistId,
																	service.playlistName);
						
						// An empty playlist reopens the gate and changes nothing else, so no UI
						// message is sent.
						if (numberOfTracks <= 0) { /* Call Playrequest only if the 
												      tracks are available in the
												      playlist */
							AudioService.playRequested = true;
						} else {
							// The state is re-read from the service rather than taken from the
							// stored field, since the branch below toggles from it.
							service.isPlaying =
								service.isPlaybackActive();
						 if (service.isPlaying == true) {
							    CTrackInfo.trace(); //Breakpoint 6 for AS::BR::onReceive()
								service.pausePlayback();
								service.saveResumeTime();
								service.removeNotification();
							} else {
							    // The saved position is read before startPlayback but applied only
							    // when the engine was started here, through PlayFrom after the
							    // active playlist and pendingIndex are set.
							    resumeTime = LastPlayedPrefs.getIntPref(
						    	   "lptResumeTime", 
						           service.prefs);
							    
							    if(isInitFWD == true) {
							    	CTrackInfo.trace(); //Breakpoint 7 for AS::BR::onReceive()
							    	AudioService.commandFramework.Pellatia_Command_SetActivePlayList(
							    				service.playlistId, 
							    				service.playlistName,
							    				service.pendingIndex);
							    } //End of inner if
							    CTrackInfo.trace(); //Breakpoint 8 for AS::BR::onReceive()
							    service.startPlayback();
							    if(isInitFWD == true) {
							    	AudioService.commandFramework.Pellatia_Command_PlayFrom(resumeTime);
								   	CTrackInfo.trace(); //Breakpoint 9 for AS::BR::onReceive()
							    } //End of inner if
							} //End of nested if 1
							
							 Bundle b = new Bundle();
					    	 Message m = new Message();
					    	 b.putInt("msg", 35);
							 // Queried again after the toggle so message 35 carries the outcome:
							 // newState 1 when playing, 0 otherwise. Example: a successful pause
							 // sends newState 0.
							 service.isPlaying = service.isPlaybackActive();
					    	 b.putInt("newState", service.isPlaying ? 1 : 0);
					    	 m.setData(b);
					    	 service.sendMessageToUI(m);
					    	 // The gate reopens here only when notificationState is 0; for any
					    	 // other value playRequested stays false after this request.
					    	 if (service.notificationState == 0) {
					    		 AudioService.playRequested = true;
					    	 } //End of inner If
						} //End of nested if
					} else {
						CTrackInfo.trace(); //Breakpoint 5 for AS::BR::onReceive()
					} //End of gaurd for pending play request
				} //End of synchronized AudioService.playRequested
			} //End of outer if
	    	
    	} else if (AudioService.actionNext.equals(action)) {
    		// Reset for this branch; it turns true only when the engine is started just below.
    		isInitFWD = false;
    		CTrackInfo.trace(); //Breakpoint 13 for AS::BR::onReceive()
	    	if(!AudioService.isEngineAlive()) {
	    	    AudioService.commandFramework = AudioService.initFramework(context);
	    	    AudioService.startEngineThreads();
	    	    isInitFWD = true;
	    	    CTrackInfo.trace(); //Breakpoint 14 for AS::BR::onReceive()
	    	} //End of if
    		 // Unlike the toggle branch, the playlist extras are stored before the storage and
    		 // rescan checks, so they change even when the skip is refused.
    		 service.playlistId = 
  			   	intent.getIntExtra("PlayListId", 0);
  			   	service.playlistName = 
  			   		intent.getStringExtra("PlayListName");
  			   	service.pendingIndex = intent.getIntExtra("IndexNo", 0);
    		
    		if (!Environment.getExternalStorageState().equals(
    												Environment.MEDIA_MOUNTED)) {
    			Toast.makeText(service, 
		    				   R.string.strWarningNoSdCard, 
		    				   Toast.LENGTH_SHORT).show();
    		} else if(AudioService.pendingStart == true) {
				Toast.makeText(service, 
		    				   R.string.strWarningRescanOngoing, 
		   	  	  			   Toast.LENGTH_SHORT).show();
			} else {
    			service.isPlaying = service.isPlaybackActive();
    			if (service.isPlaying == false) {
    				service.removeNotification();
    			} //End of nested if
    			 
    			// A freshly started engine is given the intent's playlist and index before
    			// skipNext is called on it.
    			if(isInitFWD == true) {
    				 CTrackInfo.trace(); //Breakpoint 10 for AS::BR::onReceive()
    				 AudioService.commandFramework.Pellatia_Command_SetActivePlayList(
    				 				 service.playlistId, 
    				 				 service.playlistName, 
									 service.pendingIndex);
    			 } //End of inner if
    			service.skipNext();    		
    		} //End of outer if
	    } else if (AudioService.actionPrev.equals(action)) {
	    	// This branch neither tracks whether the engine was started here nor sets the active
	    	// playlist, and it removes the notification only while playback is active, the reverse
	    	// of the next branch's test.
	    	CTrackInfo.trace(); //Breakpoint 15 for AS::BR::onReceive()
	    	if(!AudioService.isEngineAlive()) {
	    	    AudioService.commandFramework = AudioService.initFramework(context);
	    	    AudioService.startEngineThreads();
	    	    CTrackInfo.trace(); //Breakpoint 16 for AS::BR::onReceive()
	    	} //Ennd of if
	    	 service.playlistId = 
	    				   	intent.getIntExtra("PlayListId", 0);
	    				   	service.playlistName = 
	    				   		intent.getStringExtra("PlayListName");
	    	 service.pendingIndex = intent.getIntExtra("IndexNo", 0);
	    	
	    	if (!Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
	    		Toast.makeText(service, 
				 		   R.string.strWarningNoSdCard, 
				 		   Toast.LENGTH_SHORT).show();
	    	} else if(AudioService.pendingStart == true) {
				Toast.makeText(service, 
		    				   R.string.strWarningRescanOngoing, 
		   	  	  			   Toast.LENGTH_SHORT).show();
			} else {
				service.isPlaying = service.isPlaybackActive();
	    	    if (service.isPlaying == true) {
	    	    	service.removeNotification();
	    	    } //End of nested if
	    	    service.skipPrevious();
			} //End of outer if
	    } else if (AudioService.actionTogglePlayFrom.equals(action)) {
	    	CTrackInfo.trace(); //Breakpoint 17 for AS::BR::onReceive()
	    	if(!AudioService.isEngineAlive()) {
	    	    AudioService.commandFramework = AudioService.initFramework(context);
	    	    AudioService.startEngineThreads();
	    	    CTrackInfo.trace(); //Breakpoint 18 for AS::BR::onReceive()
	    	} //Ennd of if
	    	 service.playlistId = 
	    				   	intent.getIntExtra("PlayListId", 0);
	    				   	service.playlistName = 
	    				   		intent.getStringExtra("PlayListName");
	    	 service.pendingIndex = 
	    		    		intent.getIntExtra("IndexNo", 0);
	    	 service.elapsedTime = 
	     		    		intent.getIntExtra("", 0);
	    	
	    	if (!Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
		    	Toast.makeText(service, 
					 		   R.string.strWarningNoSdCard, 
					 		   Toast.LENGTH_SHORT).show();
	    	} else if(AudioService.pendingStart == true) {
				Toast.makeText(service, 
		    			 	  R.string.strWarningRescanOngoing, 
		    			 	  Toast.LENGTH_SHORT).show();
			} else {
				// playFromElapsed runs only after the storage and rescan checks pass, while the
				// extras above are stored regardless.
				service.isPlaying = service.isPlaybackActive();
	    	    if (service.isPlaying == true) {
	    	    	service.removeNotification();
	    	    } //End of nested if
				service.playFromElapsed();
			} //End of outer if
	    } //End of button ui bocks
	    	
	    else if (AudioService.actionToggleRepeat.equals(action)) {
	    	// Repeat and shuffle need no engine or storage check and only call the service's
	    	// toggles.
	    	service.toggleRepeat();
	    } //End of boolean
	    else if (AudioService.actionToggleShuffle.equals(action)) {
	    	service.toggleShuffle();
	   } //End of boolean
	    else if (AudioService.actionUpdate.equals(action)) {
	    	// The four fields are assigned before broadcastTrackInfo and both widget sizes are
	    	// redrawn with actionUpdateLpt.
	    	service.playlistId = 
	    					intent.getIntExtra("PlayListId", 0);
	    	service.playlistName = 
	    					intent.getStringExtra("PlayListName");
	    	service.pendingIndex = 
	    					intent.getIntExtra("IndexNo", 0);
	    	service.trackId = 
	    					intent.getIntExtra("lptTrackId", 0);
	    	service.broadcastTrackInfo();
	    	service.widgetSmall.updateWidgetForTrack(service, 
		                 	   AudioService.actionUpdateLpt);
			service.widgetLarge.updateForCommand(service, 
		                      AudioService.actionUpdateLpt);
	    	
	    }   else if(AudioService.actionSetTrackInfo.equals(action)) {
	    	// Only records the track and playlist; unlike the update action, nothing is broadcast
	    	// and no widget is redrawn.
	    	service.trackId = 
						intent.getIntExtra("lptTrackId", 0);
	    	service.playlistId = 
						intent.getIntExtra("PlayListId", 0);
	    	service.playlistName = 
						intent.getStringExtra("PlayListName");
					
		} else if (PellatiaAudioWidgetProvider.actionUpdateWidget.equals(
																command)) {
			CTrackInfo.trace(); //Breakpoint 21 for AS::BR::onReceive()
			// The widget ids come from the "appWidgetIds" extra; both widget branches are keyed on
			// the "Command" extra rather than the action.
			int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
			service.widgetSmall.updateWidget(service, appWidgetIds);
		} //End of boolean  	
		/* Update the widget UI for the large widget */
		else if (PellatiaAudioWidgetProviderLarge.updateAction.equals(
																command)) {
			CTrackInfo.trace(); //Breakpoint 22 for AS::BR::onReceive()
			int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
			service.widgetLarge.updateWidgets(service, appWidgetIds);
		} //End of boolean
	}
}
