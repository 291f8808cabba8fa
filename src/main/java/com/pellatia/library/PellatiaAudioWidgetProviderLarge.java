/*
 * Drives a large home-screen player widget. updateViews reads the last-played entries from the
 * default shared preferences and fills a RemoteViews with title, playlist name, album art and the
 * play/pause icon. It also binds each control to an explicit broadcast back to this provider.
 * onReceive turns those broadcasts into actions: the open-player action launches a player
 * activity, while toggle, next and previous redraw the widget and rebroadcast a command for
 * AudioService receivers. Every button action first requires a running audio engine and a pending
 * play request from AudioService. AudioService can also redraw the widgets through getInstance
 * with updateForCommand or updateWidgets.
 */
package com.pellatia.library;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

public class PellatiaAudioWidgetProviderLarge extends AppWidgetProvider 
{
	 /**
	  * Set from the default shared preferences at the start of updateViews and of each button
	  * branch in onReceive, before anything reads it.
	  */
	 private SharedPreferences prefs;     //preferences of lpt
     /**
      * Public and not final. onReceive redraws every instance when a broadcast carries this
      * action, and onUpdate sends it to the service as the Command extra.
      */
     public static String updateAction     = "ActionUpdateLargeWidget";
     /**
      * Actions that updateViews binds to the widget controls and onReceive matches with equals;
      * every such intent names this provider class explicitly.
      */
     private static String toggleAction    = "ToggleActionWidget";
     private static String nextAction      = "nextActionWidget";
     private static String prevAction      = "prevActionWidget";
     private static String openPlayerAction = "openplayer";
     
     private static PellatiaAudioWidgetProviderLarge instance = null;
 
     /**
      * Lazily creates one shared provider object for package callers such as updateForCommand
      * users. It is a separate object from the receiver instances the widget framework creates per
      * broadcast. synchronized keeps two threads from each creating one.
      */
     static synchronized PellatiaAudioWidgetProviderLarge getInstance()
     {
    	 CTrackInfo.trace();
    	 if (instance == null)
    		 instance = new PellatiaAudioWidgetProviderLarge();
    	 
    	 return instance;
     }
     
     /**
      * Update labels/text and onClick handlers
      * 
      * @param context
      * @param appWidgetView
      */
     private void updateViews(Context context, RemoteViews appWidgetView) 
     {
     	// These defaults describe the empty state: with no last-played entry the playlist id and
     	// index stay 0, and the album art flag stays false, so the default drawable is used.
     	boolean flagAlbumArtAvailable = false;
     	boolean flagLastPlayedExists  = false;
     	int nPlayListId = 0;
     	int nTrackId   = 0;
 		int nIndexNo = 0; 
 		String strTitle    = "";
 		String strPlayList = "";
     	String strAlbumArtFile = "";
 		
 		//getting reference to the preferences
 		prefs = PreferenceManager.getDefaultSharedPreferences(context);                
     	// The framework object serves both branches below: album art decoding by track id, and the
     	// track count of the all-tracks list.
     	CCommandFramework commandFramework = AudioService.initFramework(context);
     	CTrackInfo.trace();
     	
     	//get last played information from last played prefs
     	flagLastPlayedExists = LastPlayedPrefs.hasLastPlayed(prefs);
     	// A last-played entry supplies the title, track id, position and playlist, and the track
     	// id drives the album art decode.
     	if (flagLastPlayedExists)
     	{
         	nPlayListId = LastPlayedPrefs.getIntPref("PlayListId", prefs);
 			strTitle  = LastPlayedPrefs.getStringPref("lptTitle", prefs);
         	nTrackId       = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
         	nIndexNo     = LastPlayedPrefs.getIntPref("IndexNo", prefs);
         	strPlayList    = LastPlayedPrefs.getStringPref("PlayListName", prefs);
         	
         	//getting album art
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
       	    // Art is requested at 160 dp square converted to pixels; for example density 1.5 gives
       	    // 240 by 240 and density 2.0 gives 320 by 320, with the int cast dropping any
       	    // fraction.
       	    int nWidth  = (int)(160.0*dm.density);
            int nHeight = (int)(160.0*dm.density);
            
            // One-element array used as an out parameter of decodeAlbumArt; it is not read
            // here.
            boolean[] flagAutoFilter = new boolean[1];
            
             // The decoded bitmap is placed straight into the widget view; the flag array is only
             // filled by the call.
             Bitmap albumArt = AlbumArtFadeTask.decodeAlbumArt
           		                   (context, commandFramework, nTrackId, nWidth, nHeight, flagAutoFilter);
 
   	  CTrackInfo.trace();
             
            // A null bitmap leaves flagAlbumArtAvailable false, so the default art drawable is set
            // further down.
            if (albumArt != null)
            {
               appWidgetView.setImageViewBitmap(R.id.widget_aa, albumArt);
                flagAlbumArtAvailable = true;
                CTrackInfo.trace();
            }
     	}//if
     	else
     	{
     		// With no last-played entry the playlist label is the all-tracks string, and that
     		// list's track count picks the title: 0 gives "Playlist Empty", any other count gives
     		// "Open Player".
     		strPlayList = context.getString(R.string.strAllTracks);
     		if (commandFramework.Pellatia_Command_GetTrackCount(0, strPlayList) == 0)
     			strTitle = "Playlist Empty";
     		else
     			strTitle = "Open Player";
     	}//else
     	
 		//set track title
         appWidgetView.setTextViewText(R.id.widget_title, strTitle);    		
         //set playlist name
         appWidgetView.setTextViewText(R.id.widget_playlist, strPlayList);
         
         //set default album art if when album art is not available in database
         if (flagAlbumArtAvailable == false)
         {
         	appWidgetView.setImageViewResource(R.id.widget_aa, R.drawable.widget_aa);		
         	CTrackInfo.trace();
         }
         
         //creating intent to open the player on click of album art
         CTrackInfo.trace();
         Intent openPlayerIntent = new Intent(context, PellatiaAudioWidgetProviderLarge.class);
         // IsPlaybackOn defaults to false when absent, giving the play icon and
         // CallFromNotification -1; true gives the pause icon and 1.
         boolean flagPlayback = prefs.getBoolean("IsPlaybackOn", false);
         if (flagPlayback)
         {
         	CTrackInfo.trace();
         	openPlayerIntent.putExtra("CallFromNotification", 1);
         	appWidgetView.setImageViewResource(R.id.widget_play, R.drawable.lpt_pause);
         }//if
         else
         {
         	CTrackInfo.trace();
         	openPlayerIntent.putExtra("CallFromNotification", -1);
         	appWidgetView.setImageViewResource(R.id.widget_play, R.drawable.lpt_play);
         }//else
         
         //Creating Get information from last played track.
         openPlayerIntent.setAction(openPlayerAction);
         openPlayerIntent.putExtra("PlayListId", nPlayListId);
         openPlayerIntent.putExtra("IndexNo", nIndexNo);
         openPlayerIntent.putExtra("PlayListName", strPlayList);
         // The request code is the intent's hashCode and the flags are 0. With flags 0, an
         // existing PendingIntent for the same request code and an equal intent is returned with
         // its earlier extras, so the request code decides whether these playlist extras replace
         // old ones.
         PendingIntent albumArtClick = PendingIntent.getBroadcast(context, openPlayerIntent.hashCode(), 
         		                                                  openPlayerIntent, 0);
         // The album art tap fires the open-player broadcast carrying the playlist id, index and
         // name set just above.
         appWidgetView.setOnClickPendingIntent(R.id.widget_aa, albumArtClick);  
         
         //creating intent for the play pause button
         Intent broadcastIntentToggle = new Intent(context, PellatiaAudioWidgetProviderLarge.class);
         broadcastIntentToggle.setAction(toggleAction);
         PendingIntent actionCodeToggle = PendingIntent.getBroadcast(context, broadcastIntentToggle.hashCode(),
         		broadcastIntentToggle, 0); 
         
         //Assign onclick event handler.
         if (flagLastPlayedExists)
         	appWidgetView.setOnClickPendingIntent(R.id.widget_play, actionCodeToggle);  
         else appWidgetView.setOnClickPendingIntent(R.id.widget_play, albumArtClick);
         
         //creating intent for next button
         Intent broadcastIntentNext = new Intent(context, PellatiaAudioWidgetProviderLarge.class);
         broadcastIntentNext.setAction(nextAction);
         PendingIntent actionCodeNext = PendingIntent.getBroadcast(context, broadcastIntentNext.hashCode(),
         		broadcastIntentNext, 0);
 		//Assign onclick event handler.
         if (flagLastPlayedExists)
         	appWidgetView.setOnClickPendingIntent(R.id.next, actionCodeNext);		
         else appWidgetView.setOnClickPendingIntent(R.id.next, albumArtClick);
         
         //creating intent for prev button
         Intent broadcastIntentPrev = new Intent(context, PellatiaAudioWidgetProviderLarge.class);
         broadcastIntentPrev.setAction(prevAction);
         PendingIntent actionCodePrev = PendingIntent.getBroadcast(context, broadcastIntentPrev.hashCode(), 
         		                                                   broadcastIntentPrev, 0);
 		//Assign onclick event handler.
         if (flagLastPlayedExists)
         	appWidgetView.setOnClickPendingIntent(R.id.prev, actionCodePrev);	
         else appWidgetView.setOnClickPendingIntent(R.id.prev, albumArtClick);
     }//updateViews()  
 
     /**
      * Redraws only when at least one instance of this provider is placed and the command equals
      * AudioService.actionUpdateLpt; any other command does nothing.
      */
     final void updateForCommand(AudioService service, String strCommand)
     {
     	int [] appWidgetIds = AppWidgetManager.getInstance(service).getAppWidgetIds(new ComponentName(service,this.getClass()));
         if (appWidgetIds.length > 0)
         {
    		if(AudioService.actionUpdateLpt.equals(strCommand))
    		{
    			updateWidgets(service, null);
    		}//if
         }
     }
     
     /**
      * Builds one RemoteViews and pushes it to the given ids, or, when the ids are null, to every
      * instance of this provider through its ComponentName.
      */
     public final void updateWidgets(AudioService service, int[] appWidgetIDs)
     {
         RemoteViews appWidgetView = new RemoteViews(service.getPackageName(), R.layout.widget_large_main);
         updateViews(service, appWidgetView);
         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(service);
         
         if(appWidgetIDs != null)
         	appWidgetManager.updateAppWidget(appWidgetIDs, appWidgetView);
         else
         	appWidgetManager.updateAppWidget(new ComponentName(service, this.getClass()), appWidgetView);
     }
     
     /**
 	 * Called when widgets of this provider are deleted from the user's screen.
 	 * @param context	the context of the current state
 	 * @param appWidgetIds	appwigets to be deleted
 	 */
 	@Override
 	public void onDeleted(Context context, int[] appWidgetIds) 
 	{
 		CTrackInfo.trace();
 	}//onDeleted
 	
 	/**
 	 * Called when the first widget of this provider is added to the user's screen.
 	 *  
 	 *  @param context	the context of the current state
 	 */
 	@Override
 	public void onEnabled(Context context) 
 	{
 		CTrackInfo.trace();
 		// Starts AudioService with ValidStart set to true when the engine is not running, so the
 		// first placed widget has a service to command.
 		if(!AudioService.isEngineStarted())
 		{
 			Intent intent = new Intent(context, AudioService.class);
 			intent.putExtra("ValidStart", true);
             context.startService(intent);
 			CTrackInfo.trace();
 		}//if
 	}
 	
 	/**
 	 * Called when the last widget is removed from the user's screen
 	 * @param context		the context of the current state
 	 */
 	@Override
 	public void onDisabled(Context context) 
 	{
 		CTrackInfo.trace();
 	}//onDisabled
 
     @Override
     public void onReceive(Context context, Intent intent)
     {       	
     	String strAction = intent.getAction();
     	CTrackInfo.trace();
     	
 		// Deletion broadcasts are handled here and skip super.onReceive. The single widget id
 		// extra goes to onDeleted unless it is missing, which yields INVALID_APPWIDGET_ID.
 		if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(strAction))
 		{
 			CTrackInfo.trace();
 			final Bundle bundle = intent.getExtras();
 			int appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
 					AppWidgetManager.INVALID_APPWIDGET_ID);
 			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
 				onDeleted(context, new int[]{appWidgetId});
 		}//if
 		else
 		{
             // here you can perform your task on receiving broadcast
     		if(intent.getAction().equals(updateAction))
     		{
     			CTrackInfo.trace();
     			// Redraws every instance through the provider's ComponentName from the current
     			// preferences.
     			ComponentName componentName = new ComponentName(context, PellatiaAudioWidgetProviderLarge.class);
     			//grab the views
     	        RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);
     	        //grab the AppWidgetManager
     	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
     	        //update widget controls
     	        updateViews(context, appWidgetViews);
     	        //update the components status
     	        appWidgetManager.updateAppWidget(componentName, appWidgetViews);
     		}//if
     		else if(intent.getAction().equals(openPlayerAction))
     		{
     			CTrackInfo.trace();
     			// Without a running engine the service is started and the user is asked to press
     			// again; this tap is dropped by returning.
     			if(!AudioService.isEngineStarted())
     			{
     				Intent intentService = new Intent(context, AudioService.class);
     				intentService.putExtra("ValidStart", true);
                     context.startService(intentService);
     	        	Toast.makeText(context, R.string.strWarningPressPlayAgain, Toast.LENGTH_SHORT).show();
     	        	return;
     			}//if
     			
     			//if play requested not made then dont do anything
 				if(AudioService.playRequested == false)
 				{
 					CTrackInfo.trace();
 					return;
 				}//if
 				
 				//getting reference to the preferences
     			prefs = PreferenceManager.getDefaultSharedPreferences(context);
     			// Filled below with the play state, playlist id and position, then aimed at the
     			// player class chosen for the playlist.
     			Intent launchIntent = new Intent();
     	        
     	        RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), 
                         R.layout.widget_large_main);
     	        // The update replaces the widget's views, so they are all filled first.
     	        updateViews(context, appWidgetViews);
     	        
                  //Getting reference to the mandatory lpt preference values
                 final int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
                 
                 //get playlist id
                 int nPlayListId = LastPlayedPrefs.getIntPref("PlayListId", prefs);
                 
         		boolean flagPlayback = prefs.getBoolean("IsPlaybackOn", false);
         		if(flagPlayback == true)
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_pause);
     	        else
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_play);
     	        
     	     	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
     			// Pushes the redrawn views to every placed instance; a null id array falls back to
     			// the ComponentName form, which also reaches every instance.
     			int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,getClass()));
     	        if(appWidgetIds != null)
     	        	appWidgetManager.updateAppWidget(appWidgetIds, appWidgetViews);
     	        else
     	        	appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), appWidgetViews);
     	        	        
     	        if(flagPlayback == true)
     	        {
     	        	CTrackInfo.trace();
     	        	launchIntent.putExtra("CallFromNotification", 1);
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_pause);
     	        }//if
     	        else
     	        {
     	        	CTrackInfo.trace();
     	        	launchIntent.putExtra("CallFromNotification", -1);
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_play);
     	        }//else
     	        
         		// The activity class comes from CTrackInfo.getPlayerClassName using the playlist
         		// id from the last-played preferences. IndexNo and PlayListName instead come from
         		// the tapped intent's extras, which updateViews set; IndexNo falls back to 0 when
         		// absent.
         		String strClassName = CTrackInfo.getPlayerClassName(prefs, nPlayListId);
         		launchIntent.putExtra("PlayListId", nPlayListId);
     	        launchIntent.putExtra("IndexNo", intent.getIntExtra("IndexNo", 0));
     	        launchIntent.putExtra("PlayListName", intent.getStringExtra("PlayListName")); 
     	        launchIntent.setClassName(context.getPackageName(), strClassName);		
     	        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
     	        // receiver context, not from an activity.
     	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	        launchIntent.setComponent(new ComponentName(context, strClassName));
     	        context.startActivity(launchIntent);
     		}//else
     		else if(intent.getAction().equals(toggleAction))
     		{
     			CTrackInfo.trace();
     			// Same engine and play-request gates as the open-player branch; a failed gate
     			// sends no command.
     			if(!AudioService.isEngineStarted())
     			{
     				Intent intentService = new Intent(context, AudioService.class);
     				intentService.putExtra("ValidStart", true);
                     context.startService(intentService);
     	        	Toast.makeText(context, R.string.strWarningPressPlayAgain, Toast.LENGTH_SHORT).show();
     	        	return;
     			}//if
     			
     			//if play requested not made then dont do anything
 				if(AudioService.playRequested == false)
 				{
 					CTrackInfo.trace();
 					return;
 				}//if
 				
 				//getting reference to the preferences
     			prefs = PreferenceManager.getDefaultSharedPreferences(context);
     			
                 RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), 
                         R.layout.widget_large_main);
                 updateViews(context, appWidgetViews);
                 
                 //Getting reference to the mandatory lpt preference values
                 final int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
                 final int nPlayListId   = LastPlayedPrefs.getIntPref("PlayListId", prefs);
         		
         		boolean flagPlayback = prefs.getBoolean("IsPlaybackOn", false);
         		if(flagPlayback == true)
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_pause);
     	        else
     	        	appWidgetViews.setImageViewResource(R.id.widget_play, R.drawable.lpt_play);
     	        
     	     	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
     			int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,getClass()));
     	        if(appWidgetIds != null)
     	        	appWidgetManager.updateAppWidget(appWidgetIds, appWidgetViews);
     	        else
     	        	appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), appWidgetViews);
     	        
         		// The toggle command carries the last-played playlist id, position, name and track
         		// id. FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at
         		// runtime, so receivers declared only in a manifest never get it.
         		Intent commandIntent = new Intent(AudioService.actionTogglePlayPause);
     			
     			commandIntent.putExtra("PlayListId", nPlayListId);
     			// Index and playlist name are reread from preferences here, unlike the open-player
     			// branch, which takes them from the tapped intent.
     			commandIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
     			commandIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
     			commandIntent.putExtra("lptTrackId", lptTrackId);
     			commandIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
     			context.sendBroadcast(commandIntent);
     		}//else
     		else if(intent.getAction().equals(nextAction))
     		{
     			CTrackInfo.trace();
     			if(!AudioService.isEngineStarted())
     			{
     				Intent intentService = new Intent(context, AudioService.class);
     				intentService.putExtra("ValidStart", true);
                     context.startService(intentService);
     	        	Toast.makeText(context, R.string.strWarningPressPlayAgain, Toast.LENGTH_SHORT).show();
     	        	return;
     			}//if
     			
     			//if play requested not made then dont do anything
 				if(AudioService.playRequested == false)
 				{
 					CTrackInfo.trace();
 					return;
 				}//if
 				
 				//getting reference to the preferences
     			prefs = PreferenceManager.getDefaultSharedPreferences(context);
                 RemoteViews appWidgetViews = new RemoteViews
                 						(context.getPackageName(),R.layout.widget_large_main);
                 updateViews(context, appWidgetViews);
                 
                 //Getting reference to the mandatory lpt preference values
                 final int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
                 final int nPlayListId   = LastPlayedPrefs.getIntPref("PlayListId", prefs);
                 
         		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
     			int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,getClass()));
     	        if(appWidgetIds != null)
     	        	appWidgetManager.updateAppWidget(appWidgetIds, appWidgetViews);
     	        else
     	        	appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), appWidgetViews);
     	        
         		// Same flow as toggle but sends AudioService.actionNext; the play icon stays the
         		// one updateViews already chose.
         		Intent commandIntent = new Intent(AudioService.actionNext);
     			
     			commandIntent.putExtra("PlayListId", nPlayListId);
     			commandIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
     			commandIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
     			commandIntent.putExtra("lptTrackId", lptTrackId);
     			commandIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
     			context.sendBroadcast(commandIntent);
     		}//else
     		else if(intent.getAction().equals(prevAction))
     		{
     			CTrackInfo.trace();
     			if(!AudioService.isEngineStarted())
     			{
     				Intent intentService = new Intent(context, AudioService.class);
     				intentService.putExtra("ValidStart", true);
                     context.startService(intentService);
     	        	Toast.makeText(context, R.string.strWarningPressPlayAgain, Toast.LENGTH_SHORT).show();
     	        	return;
     			}//if
     			
     			//if play requested not made then dont do anything
 				if(AudioService.playRequested == false)
 				{
 					CTrackInfo.trace();
 					return;
 				}//if
 				//getting reference to the preferences
     			prefs = PreferenceManager.getDefaultSharedPreferences(context);
                 RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), 
                         R.layout.widget_large_main);
                 updateViews(context, appWidgetViews);
                 
                 //Getting reference to the mandatory lpt preference values
                 final int lptTrackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
                 final int nPlayListId   = LastPlayedPrefs.getIntPref("PlayListId", prefs);
                 
          		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
     			int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,getClass()));
     	        if(appWidgetIds != null)
     	        	appWidgetManager.updateAppWidget(appWidgetIds, appWidgetViews);
     	        else
     	        	appWidgetManager.updateAppWidget(new ComponentName(context, this.getClass()), appWidgetViews);
     	        
         		// Mirrors the next branch with AudioService.actionPrev.
         		Intent commandIntent = new Intent(AudioService.actionPrev);
     			
     			commandIntent.putExtra("PlayListId", nPlayListId);
     			commandIntent.putExtra("IndexNo", LastPlayedPrefs.getIntPref("IndexNo", prefs));
     			commandIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
     			commandIntent.putExtra("lptTrackId", lptTrackId);
     			commandIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
     			context.sendBroadcast(commandIntent);
     		}//else
     		
 	        // Reached after every non-deletion action unless a branch returned early, so standard
 	        // widget broadcasts such as updates still reach onUpdate through the base class.
 	        super.onReceive(context, intent);
 		}//else
     }//onReceive
     
 	/**
 	 * Updates Pellatia Media Player widget on user's screen.
 	 * @param context	the context to the current state.
 	 * @param appWidgetManager	application widget manager of the current state
 	 * @param appWidgetIDs	array of widget's registered with widget manager of the current state.
 	 */
     @Override
     public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIDs)
     {
        // N is the number of ids the framework passed; each id gets its own RemoteViews built by
        // updateViews.
        final int N = appWidgetIDs.length;
        CTrackInfo.trace();
 
         // Perform this loop procedure for each App Widget that belongs to this provider
         for (int i=0; i<N; i++)
         {
             int appWidgetId = appWidgetIDs[i];
 
             RemoteViews appWidgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_large_main);
             
             //update the widget controls
             updateViews(context, appWidgetViews);
 
          // Tell the AppWidgetManager to perform an update on the current app widget
             appWidgetManager.updateAppWidget(appWidgetId, appWidgetViews);
         }//for
         // After drawing from preferences, asks runtime-registered service receivers to refresh,
         // with Command set to updateAction and the same id array attached.
         Intent commandIntent = new Intent(AudioService.actionServiceCommand);
         //intent to update status with last played pview.
         commandIntent.putExtra("Command", updateAction);
         commandIntent.putExtra("appWidgetIds", appWidgetIDs);
         commandIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
         context.sendBroadcast(commandIntent);

         super.onUpdate(context, appWidgetManager, appWidgetIDs);
     }//onUpdate
 }//class PellatiaAudioWidgetProviderLarge
