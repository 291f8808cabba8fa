/*
 * Shows the tracks of one playlist in a touch list that has drop and remove listeners, and hands
 * the tapped track back to the calling activity through setResult. onResume reads the playlist id
 * and name from the launching intent, asks the command framework for the track count and fills
 * trackIds one id at a time. refreshTrackList then copies those ids into orderedTrackIds, in
 * stored or reversed order, and scrolls to the current track. onStatus reacts to framework status
 * codes by finishing, refreshing, reloading the ids or recolouring the visible rows for the
 * last-played track. The adapter, id lists and framework are static, so every instance of the
 * activity shares them.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CommandEvent;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.ResultCallback;
import com.pellatia.utils.StatusCallback;

import java.util.ArrayList;

public class NowPlayingUI extends ListActivity  implements 
	StatusCallback, ResultCallback 
{
	/**
	 * Attached to the list in refreshTrackList and replaced with a new adapter on every onResume.
	 */
	static NowPlayingAdapter listAdapter;
    /**
     * Adapter position of the last-played row, found in onStatus from the visible rows only;
     * onCreate resets it to -1.
     */
    static int playingPosition;
	/**
	 * Framework track ids by index 0..trackCount-1; -1 marks an index whose lookup returned a
	 * negative code.
	 */
	static ArrayList<Integer> trackIds = new ArrayList<Integer>();
	/**
	 * trackIds as displayed: the same order for sort order 0, reversed for sort order 1, and left
	 * empty for any other sort order.
	 */
	static ArrayList<Integer> orderedTrackIds = new ArrayList<Integer>();

	/**
	 * Last count from the framework; onListItemClick uses it to map a row in reversed order back
	 * to a track index.
	 */
	static int trackCount;
	
	BrowseState menu;
	static Bitmap albumArt;
	
	TouchListView listView;
	
	static CCommandFramework commandFramework;
	/**
	 * Chooses in refreshTrackList between selecting the current track and restoring
	 * savedScrollPosition.
	 */
	boolean scrollToCurrent = true;
	int savedScrollPosition = 0;
	
	//Preferences
	static SharedPreferences prefs;

	public static CTrackInfo trackInfo;
	
	/**
	 * Comes from the ActualPlaylistId extra and drives the sort-order override, the default
	 * thumbnail and the result extra, while playlistId drives the framework queries.
	 */
	public static int actualPlaylistId;
	
    private static Intent intent;

    private OnItemSelectListener removeListener =
        new NowPlayingRemoveHandler(this);

    private OnItemMoveListener dropListener =
    		new NowPlayingDropHandler(this);
    
    private static String playlistName;
	private static int playlistId;
	
	/**
	 * The track-info call with track 0 and query 9 writes the current index into a one-element
	 * out-array; the call's own return value is not used.
	 */
	public static int getCurrentIndex() 
	{
		int[] aiOptions = new int[1];
		commandFramework.Pellatia_Command_GetTrackInfo(0, 9, aiOptions);
       CTrackInfo.trace();
       
       return aiOptions[0]; 
	}
	
	@Override
	public final void onResult(CommandEvent aEvent) {
		// Passes the command id of a menu result to the menu's handleAction.
		menu.handleAction(aEvent.getCommandId());
	}

	@Override
	public final void onStatus(String text, int status) 
	{	
		// Status 41 clears the timer preference, commits it at once and finishes with result code
		// 1006 for the caller.
		if (status == 41)
		   {
		      SharedPreferences.Editor editor = prefs.edit();
		      editor.putBoolean(getString(R.string.prefKeyTimer), false);
		      editor.commit();
		      setResult(1006, new Intent());
		      finish();
		   }
		   else
		   {
		   if (status == 0)
		   {
		      refreshTrackList();
		   }
		   else if (status == 2)
		   {
		      
		      //If playlist is empty, go back to TrackList UI
		      trackCount = commandFramework.Pellatia_Command_GetTrackCount(
		    		  playlistId,playlistName);			
		      
		      // finish() only schedules closing, so the reload and refresh below still run; with a
		      // count of zero or less the loop adds nothing.
		      if (trackCount <= 0)
		      {
		    	 CTrackInfo.trace();
		         Toast.makeText(NowPlayingUI.this, String.format(
		        		 getString(R.string.strWarningNoTracks), playlistName), Toast.LENGTH_SHORT).show();
		         setResult(-999);
		         finish();
		      }

		      int[] trackIdArr = new int[1];
		      int[] browseInfo = new int[1];
		      // Rebuilt in the same index order as in onResume, so positions stay aligned with
		      // framework indexes.
		      trackIds.clear();
		      for (int i = 0; i < trackCount; i++)
		      {
		    	  if (commandFramework.Pellatia_Command_GetTrackList(playlistId,
		    			  playlistName, i, 1, trackIdArr, browseInfo) >= 0)
		    		  trackIds.add(trackIdArr[0]);
		    	  else
		    		  trackIds.add(-1);
		      }
		      
		      //Update List
		      refreshTrackList();
		   }
		   else if (status == 3)
		   {
		      CTrackInfo.openStreamingUrl(
		         NowPlayingUI.this, prefs, text);
		   }
		   
		   // The rows are recoloured for status 40, or for status 2 while playback is off.
		   boolean playbackOn = AudioService.isPlaybackOn(prefs);
		   //Code to handle item selection change on return to Tracklist and starting of a new track.
		   if (   
				( (status == 2) &&
				  !playbackOn 
				)
		      || (status == 40)
		      )
		   {
			   LastPlayedPrefs.restoreLastPlayedView(this);
			   CTrackInfo.trace();
		       
				   // Only rows currently on screen are scanned. getChildAt counts from the first
				   // visible row, so playingPosition adds the first visible position to get the
				   // adapter position.
				   int numberOfChildren = listView.getChildCount();
			      //Find the row of the currently playing track
			      int playingTrackId = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
			      for (int i = 0; i < numberOfChildren; i++)
			      {
					   CTrackInfo.trace();
			    	  ViewHolder holder = (ViewHolder)listView.getChildAt(i).getTag();
			         if (playingTrackId == holder.trackId)
			         {
			        	 holder.title.setTextColor(getResources().getColor(R.color.ThemeBlue));
					     holder.metadata.setTextColor(getResources().getColor(R.color.ThemeBlue));
			             playingPosition = listView.getFirstVisiblePosition() + i;
						   CTrackInfo.trace();
			         }
			         else
			         {
			        	 holder.title.setTextColor(getResources().getColor(R.color.white));
					     holder.metadata.setTextColor(getResources().getColor(R.color.white));
			         }
			         // With shuffle on, the list jumps to the stored IndexNo; this check sits
			         // inside the loop, so it repeats once for each visible row.
			         if ( prefs.getInt("ShuffleOn", 0) == 1)
			         {
				         int listIndex = LastPlayedPrefs.getIntPref("IndexNo", prefs);
				         listView.setSelection(listIndex);
			         }
			      }				      
			   CTrackInfo.trace();
		   }   
		   }
	}
	
	/**
	 * Rebuilds orderedTrackIds and attaches the adapter and both listeners again, so onResume must
	 * have created listAdapter first.
	 */
	public final void refreshTrackList() 
	{
		 int sortOrder = menu.loadSortOrder();
	      // Playlist 13 always uses order 0, as in onListItemClick.
	      if(actualPlaylistId == 13)
	    	  sortOrder = 0;
	      
	      int position = getCurrentIndex();
	      
	      orderedTrackIds.clear();
	      if (sortOrder == 0)
	      {
	         orderedTrackIds.addAll(trackIds);
	      }
	      else if (sortOrder == 1)
	      {
	         for (int i = (trackIds.size()-1); i >= 0; i--)
	         orderedTrackIds.add(trackIds.get(i));
	         // Mirrors the index into the reversed list: with 10 tracks, index 2 becomes row 7 and
	         // index 0 becomes row 9.
	         position = trackIds.size()-position-1;
	      }
	      // Stored in the field because onStatus reads listView when it recolours rows.
	      listView = (TouchListView) getListView();
		  setListAdapter(listAdapter);
		  listView.setDropListener(dropListener);
	      listView.setRemoveListener(removeListener);
	      if (scrollToCurrent)
	      {
	         listView.setSelection(position);
	      }
	      else listView.setSelection(savedScrollPosition);
	}
	
	@Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      // Any open menu is hidden so it does not stay open across the layout change.
      menu.hideMenu();
   }

   /**
    * If the engine is not running the activity finishes, but setup still completes, so later
    * callbacks find menu and commandFramework set.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      BrowseState.applyOrientation(this);
      prefs = PreferenceManager.getDefaultSharedPreferences(this);
      //Just exit. Something must have gone seriously wrong
      if(!AudioService.isEngineStarted()) 
      {
    	 CTrackInfo.trace();
    	 finish();
      }
      
      // The menu gets this activity as its status and result callback, which routes its events
      // into onStatus and onResult.
      menu = new BrowseState(
         1, this);
      menu.setStatusCallback(this);
      menu.setInflater(getLayoutInflater());
      menu.setResultCallback(this);
      menu.setHideOnClick();
      menu.setColumnsPortrait(5);
      menu.setColumnsLandscape(5);
      menu.buildSortMenu();

      // Kept in the static field that getCurrentIndex and the track queries use.
      commandFramework = AudioService.initFramework(NowPlayingUI.this); 
      trackInfo = new CTrackInfo();
      playingPosition = -1;
      
      // The layout must supply android.R.id.list, because ListActivity and the menu toggle look it
      // up.
      setContentView(R.layout.generic_touchlist);
      QuickAction.showHints(prefs, this);
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keycode, KeyEvent event)
   {
      // The Menu key toggles the menu anchored on the list; Back closes an open menu before it can
      // leave the activity.
      if (keycode == KeyEvent.KEYCODE_MENU)
      {
         menu.toggleMenu(findViewById(android.R.id.list));
         return true;
      }
      if ((keycode == KeyEvent.KEYCODE_BACK) && (
            menu.isMenuShown()))
      {
         menu.hideMenu();
         return true;
      }
      return super.onKeyDown(keycode, event);
   }


   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
	   CTrackInfo.trace();   
	   // Builds the result for the caller: the player class, the playlist ids and name, the tapped
	   // title and a track index.
	   intent = new Intent();
	   String strPlayer =  CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(this), playlistId);
       intent.setClassName(getString(R.string.strPackageName), strPlayer);
	   intent.putExtra("PlayListId", actualPlaylistId);
	   intent.putExtra("PlayListName", playlistName);

	   ViewHolder holder = (ViewHolder)v.getTag();
	   intent.putExtra("TrackTitle", holder.title.getText());
      intent.putExtra("CallFromNotification", 5);
      
      int sortOrder = menu.loadSortOrder();
	   if(actualPlaylistId == 13)
	    	  sortOrder = 0;	   			   
	
      // IndexNo is the framework index: the row itself in stored order, otherwise mirrored, so row
      // 0 of 10 tracks gives 9.
      if (sortOrder == 0)
      {
    	  intent.putExtra("IndexNo", position);
      }
      else
      {
    	  intent.putExtra("IndexNo",  trackCount - position - 1);		
      }      
      
      // Result code 999 with this intent tells the caller which track was picked.
      setResult(999, intent);
      finish();
   }

   @Override
   protected void onPause()
   {

      if (menu.isMenuShown())
         menu.hideMenu();

      super.onPause();
   }


   @Override
   protected void onResume()
   {
	  BrowseState.applyOrientation(this);
      PreferencesUI.applyTheme(this);
      
      // The extras are read again on every resume; ids missing from the intent fall back to
      // Integer.MIN_VALUE.
      intent = getIntent();
      playlistName = intent.getStringExtra("PlayListName");
	  playlistId = intent.getIntExtra("PlayListId", Integer.MIN_VALUE);
	  actualPlaylistId =  intent.getIntExtra("ActualPlaylistId", Integer.MIN_VALUE);
   
		CTrackInfo.trace();
		
	  //If playlist is empty, go back to TrackList UI
	  trackCount = commandFramework.Pellatia_Command_GetTrackCount(
		  playlistId,playlistName);			
	  
	  if (trackCount <= 0)
	  {
		 CTrackInfo.trace();
	     Toast.makeText(NowPlayingUI.this, String.format(
	    		 getString(R.string.strWarningNoTracks), playlistName), Toast.LENGTH_SHORT).show();
	     // For playlist 8 the activity stays open even when empty and shows an empty list.
	     if ( playlistId !=  8)
	     {
	    	 CTrackInfo.trace();
	    	 setResult(-999);
	    	 finish();
	     }
	  }
      
	  albumArt = CTrackInfo.getDefaultThumbnail(this,actualPlaylistId);
      
      int[] trackIdArr = new int[1];
      int[] browseInfo = new int[1];
      trackIds.clear();
      for (int i = 0; i < trackCount; i++)
      {
    	  if (commandFramework.Pellatia_Command_GetTrackList(playlistId, playlistName,
    			              i, 1, trackIdArr, browseInfo) >= 0)
    		              trackIds.add(trackIdArr[0]);
    	  else
    		              trackIds.add(-1);
      }

      LastPlayedPrefs.bindResumeButton(this,R.id.tracklist_resume_bar);
	  LastPlayedPrefs.restoreLastPlayedView(this);
      // A fresh adapter is created before refreshTrackList attaches it.
      listAdapter = new NowPlayingAdapter(NowPlayingUI.this);
      refreshTrackList();
      
      // Example: a playlist named Rock with 12 tracks gives the Now Playing string followed by
      // Rock (12 Songs).
      setTitle(getString(R.string.strNowPlaying) + playlistName + " ("
              + trackCount + " Songs)");
      // The fly-in animation starts on the list each time the activity resumes.
      Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
      View list = findViewById(android.R.id.list);
      list.setAnimation(myFadeInAnimation);
      myFadeInAnimation.start();
     
      super.onResume();
   }

   @Override
   protected void onStop()
   {

      super.onStop();
   }
   

}
