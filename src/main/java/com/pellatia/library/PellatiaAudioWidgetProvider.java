/*
 * Drives the home-screen widget: it fills a RemoteViews from the last-played preferences and the
 * audio engine, then pushes it to the widget manager. updateWidgetControls is the shared builder,
 * used by onUpdate, by onReceive for the update and toggle actions, and by updateWidget when the
 * audio service reports a last-played change. Tapping the album art opens the player activity with
 * the playlist and index. The play button sends a private toggle broadcast back to this provider,
 * but only when a last-played track exists. The toggle path redraws the widget and then forwards
 * the request to the service as a broadcast.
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
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

public class PellatiaAudioWidgetProvider extends AppWidgetProvider { 
	
	/**
	 * Action for a full redraw; onUpdate also sends it as the Command extra in its broadcast to
	 * the service.
	 */
	public static String actionUpdateWidget = "ActionUpdateWidget"; 
	/**
	 * Private action that the play button broadcasts back to this provider.
	 */
	private static String actionToggleWidget = "ToggleActionWidget";
	 
	// Shared instance of the widget provider
	private static PellatiaAudioWidgetProvider instance = null;
	/**
	 * Set by updateWidgetControls and by the toggle branch before each use, so it holds the
	 * preferences of the last context passed in.
	 */
	private SharedPreferences prefs;
	
	/**
	 * Returns one lazily created provider; synchronized so that first calls made at the same time
	 * still create a single instance.
	 */
	static synchronized PellatiaAudioWidgetProvider getInstance() 
	{
	   CTrackInfo.trace(); 
	   if (instance == null) 
		   instance = new PellatiaAudioWidgetProvider(); 
	   
	   return instance; 
	} 
	
	/**
	 * Fills in the title, album art, play/pause icon and both click handlers, using the framework
	 * from AudioService.initFramework and the last-played values from preferences.
	 */
	private void updateWidgetControls(Context context, RemoteViews updateViews) 
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		CCommandFramework commandFramework = AudioService.initFramework(context);
		boolean isLpt = false;
		CTrackInfo.trace();
		// Set to 1 once a decoded cover is placed, so the default image below is skipped.
		int aaResId = 0;
		
		String title = " ";
		
		// With no last-played track, playlistId and indexNo stay 0 and go into the player intent
		// as they are.
		int playlistId = 0;
		int indexNo = 0;
		String playlistName = null;
		
			if (LastPlayedPrefs.hasLastPlayed(prefs))
			{
				isLpt = true;	
				playlistId = LastPlayedPrefs.getIntPref("PlayListId", prefs);
				title = LastPlayedPrefs.getStringPref("lptTitle", prefs);
				int trackId = LastPlayedPrefs.getIntPref("lptTrackId",prefs);
				indexNo = LastPlayedPrefs.getIntPref("IndexNo", prefs);
				playlistName =  LastPlayedPrefs.getStringPref("PlayListName", prefs);
				
			    // The track-info call with query 7 returns a path; a null or empty path skips
			    // decoding.
			    String strAAPath = commandFramework.Pellatia_Command_GetTrackInfo(trackId, 7, "");
			    CTrackInfo.trace();
			    
			    if (strAAPath !=null && strAAPath.length() != 0)
			    {
			    	Bitmap bitmap =  BitmapFactory.decodeFile(strAAPath);
			    	if (bitmap != null)
			    	{
		    	        // The image is scaled to CTrackInfo's thumbnail size before it is attached
		    	        // to the view.
		    	        Bitmap scaled_bitmap  = Bitmap.createScaledBitmap(bitmap, CTrackInfo.getThumbWidth(context),
		    	        		CTrackInfo.getThumbHeight(context), true);
		    	        
			    		updateViews.setImageViewBitmap(R.id.widget_aa,scaled_bitmap);
			    		// The unscaled source bitmap is recycled on API level 15 and below.
			    		if (Build.VERSION.SDK_INT <= 15)
			    			bitmap.recycle();
			    		aaResId = 1;
					    CTrackInfo.trace();
			    	}
			    }
			}
			else
			{
				//ForNothingPlayed
				playlistName = context.getString(R.string.strAllTracks);
				// Counts the all-tracks playlist under id 0 to choose between the two prompts.
				int iTrackCount = commandFramework.Pellatia_Command_GetTrackCount(playlistId, playlistName);
				if (iTrackCount == 0)
					title = "Playlist Empty";
				else
					title = "Open Player";
			}
			
			//Set Title
			updateViews.setTextViewText(R.id.widget_title, title);
			
			// Fall back to the default album art
			if (aaResId == 0)
			{
				updateViews.setImageViewResource(R.id.widget_aa, R.drawable.widget_aa); 
				CTrackInfo.trace();
			}
		
			CTrackInfo.trace();
			// Intent to open the player
			Intent intent = new Intent();

			//Code to change the toggle play pause button based on the state of the playback
			if (AudioService.isPlaybackOn(prefs))
			{	
				CTrackInfo.trace();
				// CallFromNotification is 1 while playing and -1 otherwise, matching the pause or
				// play icon.
				intent.putExtra("CallFromNotification",1);
				updateViews.setImageViewResource(R.id.widget_play,R.drawable.widget_pause);
			}
			else
			{
				CTrackInfo.trace();
				intent.putExtra("CallFromNotification",-1);
				updateViews.setImageViewResource(R.id.widget_play,R.drawable.widget_play);
			}
			
			String className = CTrackInfo.getPlayerClassName(prefs, playlistId); 
			intent.putExtra("PlayListId", playlistId);
			intent.putExtra("IndexNo",indexNo);
			intent.putExtra("PlayListName", playlistName);
			intent.setClassName(context.getPackageName(), className); 
			// setComponent replaces what setClassName set; both name the player class in this
			// package.
			intent.setComponent(new ComponentName(context, className));
			PendingIntent activityIntent = PendingIntent.getActivity(context, intent.hashCode(), intent,0);
			// Tapping the album art opens the player with the playlist, index and name.
			updateViews.setOnClickPendingIntent(R.id.widget_aa, activityIntent);
		    
			//Toggle the play action
			intent = new Intent( context, PellatiaAudioWidgetProvider.class);
			intent.setAction(actionToggleWidget);
			PendingIntent toggleIntent = PendingIntent.getBroadcast(context, intent.hashCode(), intent, 0);
			
			// With no last-played track the play button opens the player as well, since there is
			// no track to toggle.
			if (isLpt)
				updateViews.setOnClickPendingIntent(R.id.widget_play,toggleIntent);
			else
				updateViews.setOnClickPendingIntent(R.id.widget_play, activityIntent);
	}

	/**
	 * Redraws every widget, but only for the last-played update action and only when at least one
	 * widget exists; other actions do nothing.
	 */
	final void updateWidgetForTrack(AudioService inAudioService,
			String inAction) 
	{
		AppWidgetManager widgetManager =
			AppWidgetManager.getInstance(inAudioService); 
		ComponentName componentName = new ComponentName(
				inAudioService,	getClass()); 
		int[] widgetIds = widgetManager.getAppWidgetIds(componentName); 

		if (widgetIds.length == 0)
			return; // no widgets allocated

		if (AudioService.actionUpdateLpt.equals(inAction)) 
			updateWidget(inAudioService, null); 
	} 

	public final void updateWidget(AudioService updateService, int widgetIds[]) 
	{
		RemoteViews updateViews = new RemoteViews(
				updateService.getPackageName(), R.layout.widget_main); 

		//Update views static components
		updateWidgetControls(updateService, updateViews); 

		AppWidgetManager widgetManager =
			AppWidgetManager.getInstance(updateService); 
		
        // With null ids the views go to every widget of this provider through its ComponentName;
        // otherwise only to the given ids.
        if(widgetIds != null)
    		widgetManager.updateAppWidget(widgetIds, updateViews);
    	else
    		// Update the widget manager with remote views 
    		widgetManager.updateAppWidget(new ComponentName(
    				updateService, getClass()), updateViews); 
    } 
	
    @Override 
    public void onDeleted(Context context, int[] appWidgetIds) 
    {
      CTrackInfo.trace();
    } 

    @Override 
    public void onDisabled(Context context) 
    {
    	CTrackInfo.trace();
    } 

    @Override 
    public void onEnabled(Context context) 
    {
      CTrackInfo.trace();
      // When a widget is enabled and the engine is not running, the audio service is started with
      // ValidStart.
      if(! AudioService.isEngineStarted())
      {
    	  Intent intent = new Intent(context, AudioService.class);
    	  intent.putExtra("ValidStart",true);
    	 context.startService(intent);
    	  CTrackInfo.trace();
      }
      
    } 

    @Override 
    public void onReceive(Context context, Intent intent) 
    {
        final String action = intent.getAction();
        CTrackInfo.trace();
        
        // Delete broadcasts are handled here by widget id and never reach super.onReceive.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) 
		{
            CTrackInfo.trace();
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) 
			{
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} 
        else
        {
        // The update action builds one RemoteViews and applies it to all widgets of this provider.
        if (intent.getAction().equals(
                actionUpdateWidget)) 
        {  
        	CTrackInfo.trace();
        	ComponentName watchWidget = new ComponentName(context, PellatiaAudioWidgetProvider.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            
            updateWidgetControls(context, remoteViews);
            appWidgetManager.updateAppWidget(watchWidget, remoteViews);
        } 
        else if (intent.getAction().equals(
                actionToggleWidget)) 
        {
        	CTrackInfo.trace();
        	prefs = PreferenceManager.getDefaultSharedPreferences(context);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_main);
        	int trackId = LastPlayedPrefs.getIntPref("lptTrackId",prefs); 
        	int playlistId = LastPlayedPrefs.getIntPref("PlayListId",prefs);
        	boolean isPlaying = AudioService.isPlaybackOn(prefs);
        	// If the engine is off, the tap only starts the service and asks the user to press
        	// play again; no toggle is sent.
        	if(!AudioService.isEngineStarted())
            {
          	  Intent serviceIntent = new Intent(context, AudioService.class);
          	  serviceIntent.putExtra("ValidStart",true);
          	  context.startService(serviceIntent);
          	  Toast.makeText(context, R.string.strWarningPressPlayAgain, Toast.LENGTH_SHORT).show();
          	  return;
            }
        	// The update replaces the widget's views, so they are all filled before the icon is set.
        	updateWidgetControls(context, remoteViews);
        	// isPlaying was read before the toggle is broadcast, so the icon shows playback as it
        	// stood at the tap.
        	if (isPlaying)
		    	remoteViews.setImageViewResource(R.id.widget_play,R.drawable.widget_pause);
        	else
        		remoteViews.setImageViewResource(R.id.widget_play, R.drawable.widget_play);

         	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	    int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            if(widgetIds != null)
        		appWidgetManager.updateAppWidget(widgetIds, remoteViews);
        	else
        		// Update the widget manager with remote views 
        		appWidgetManager.updateAppWidget(new ComponentName(
        				context, getClass()), remoteViews);

        	//Send toggle action to audio service
        	Intent toggleIntent = new Intent(AudioService.actionTogglePlayPause);
        	// The toggle carries the last-played playlist, index, name and track id, and only
        	// receivers registered at runtime get it.
        	toggleIntent.putExtra("PlayListId",playlistId);
        	toggleIntent.putExtra("IndexNo",LastPlayedPrefs.getIntPref("IndexNo", prefs));
        	toggleIntent.putExtra("PlayListName", LastPlayedPrefs.getStringPref("PlayListName", prefs));
        	toggleIntent.putExtra("lptTrackId", trackId);
        	toggleIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        	context.sendBroadcast(toggleIntent);
        } 
        // Every action except a delete reaches AppWidgetProvider, which dispatches system widget
        // broadcasts to onUpdate and the other callbacks.
        super.onReceive(context, intent); 
        }
    } 
 
    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
    { 
    	CTrackInfo.trace();
        // Each requested widget gets its own freshly built views.
        for (int widgetId : appWidgetIds) 
        { 
        	RemoteViews updateViews = new RemoteViews(context.getPackageName(),
        			R.layout.widget_main); 
            updateWidgetControls(context, updateViews);
            appWidgetManager.updateAppWidget(widgetId, updateViews);
         } 
        
        //Broadcast a request to update the widgets
        Intent intent = new Intent(AudioService.actionServiceCommand);
        // It then asks the service, through a broadcast that only registered receivers get, to run
        // the widget update for these ids.
        intent.putExtra("Command", actionUpdateWidget);
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
        
        super.onUpdate(context, appWidgetManager, appWidgetIds); 
    } 
}
