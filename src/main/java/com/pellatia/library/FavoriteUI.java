/*
 * Lists two fixed recent lists (recently added, recently played) and then the favorite playlist
 * names from the command framework, and opens the chosen row in FavoriteTrackListUI or
 * TrackListUI. onResume rebuilds the two static lists and a new PlaylistAdapter, and
 * getListItemName and getListItemType map a row position onto those lists. Menu commands come
 * through onResult and onStatus: creating a favorite via FavoriteAddUI, deleting one, re-sorting,
 * and importing the system playlists from MediaStore. onActivityResult passes the 1006 close
 * result upward and starts or returns the player intents (result 999) that child lists send back.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CommandEvent;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.ResultCallback;
import com.pellatia.utils.StatusCallback;

import java.util.ArrayList;

/**
 * This activity's UI shows the recent lists and the favorite play lists.
 * 
 */

public class FavoriteUI extends ListActivity implements StatusCallback, ResultCallback
{
	private SharedPreferences prefs;
	/**
	 * Built in onResume and bound again after each change, so it reads the static lists as they
	 * stand.
	 */
	public static PlaylistAdapter listAdapter;	
	static Intent resultIntent;
	/**
	 * Static and final, so the static position helpers can read them; onResume clears and refills
	 * both.
	 */
	final static ArrayList playLists = new ArrayList();
	final static ArrayList recentLists = new ArrayList();
	int selectedPosition;
	View pressedView;
	ActionPopup actionPopup;
	QuickAction removeAction, playAllAction;
	/**
	 * Saved when a row is clicked and used by onResume to scroll back to the same place.
	 */
	private int firstVisiblePosition;
	
	private BrowseState menu;
	public static CCommandFramework commandFramework;
	
	public static String getListItemName(int position)
	{
		// Rows below recentLists.size() are recent lists and the rest are favorites, e.g. with 2
		// recent lists position 4 returns playLists.get(2).
		if (position < recentLists.size())
			return (String)recentLists.get(position);
		return (String)playLists.get(position - recentLists.size());
	}
	
	private void openPlayList(int playListId, String playListName)
	{
		Intent resultIntent = new Intent();
		// Ids of 13 and above open FavoriteTrackListUI and lower ids open TrackListUI, both under
		// request 9999.
		if (playListId >= 13)
			resultIntent.setClassName(getString(R.string.strPackageName), 
				"com.pellatia.library.FavoriteTrackListUI");
		else
			resultIntent.setClassName(getString(R.string.strPackageName), 
				"com.pellatia.library.TrackListUI");
		resultIntent.putExtra("PlayListName", playListName);
		resultIntent.putExtra("PlayListId", playListId);
		
		// Start activity's child activity
		startActivityForResult(resultIntent, 9999);
	}
	
	public static int getListItemType(int position)
	{
		// Row 0 gives 6 and row 1 gives 7; 14 is reached only when recentLists holds more than two
		// entries, and every favorite row gives 13.
		if (position < recentLists.size())
		{
			if (position == 0)
				return 6;
			else if (position == 1)
				return 7;
			else
				return 14;
		}
		return 13;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if (resultCode == 1006)
        {
        	setResult(1006, new Intent());
			finish();
            return;
            
        }
        else
        {
        	switch (requestCode)
        	{
        		case 9997:
				{	
					// Reply from the FavoriteAddUI started by status 5 in onStatus: it is created
					// as a favorite list (id 13).
					if (resultCode == 1000)
					{
						String listName = data.getStringExtra("FavListName");
						int trackIds[] = data.getIntArrayExtra("FavTrackIds");
						int count = data.getIntExtra("FavTrackCount", 0);
						
						if (commandFramework.Pellatia_Command_CreateCustomPlayList(13,
									listName, trackIds, count, 0) < 0)
						{
							Toast.makeText(getApplicationContext(), String.format(
								getString(R.string.strWarningCreate),
								listName), Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The new list opens at once; its name is added unsorted at the end
							// until the next onResume rebuilds and sorts the list.
							this.openPlayList(13, listName);
							playLists.add(listName);
							((ListView)findViewById(android.R.id.list)).setAdapter(listAdapter);
						}
					}
					break;
				}       			
				case 9999:
				{	// return this function's result
					// Only 999 results are handled here; any other result under this request is
					// ignored.
					if (resultCode == 999)
					{
						// A launcher tab starts the player itself and stays open.
						if (getParent() != null)
						{
							startActivity(data);
							break;
						}
						setResult(resultCode, data);
						finish();
					}
					break;
				}
        	}
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    menu.hideMenu();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        BrowseState.applyOrientation(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // As a launcher tab it opens only after the loader, and the engine starts with the service
        // just after.
        if (!AudioService.isEngineStarted() && getParent() == null)
        {
        	// Without the engine and outside a tab host the activity closes, though onCreate still
        	// finishes its setup.
        	CTrackInfo.trace();
        	finish();
        }
        
        setContentView(R.layout.generic_list);
        commandFramework = AudioService.initFramework(this);
        // Menu events come back through onStatus and onResult; column counts are set before
        // buildFavoritesMenu.
        menu = new BrowseState(3, this);
        menu.setStatusCallback(this);
        menu.setInflater(getLayoutInflater()); 
        menu.setResultCallback(this);
        menu.setHideOnClick();
        menu.setColumnsPortrait(3);
        menu.setColumnsLandscape(0x06);
        menu.buildFavoritesMenu();
        // The title is the third entry of the strarrMainList array.
        setTitle(getResources().getStringArray(R.array.strarrMainList)[2]);
        
        // Each quick action gets its own listener, which receives this activity.
        removeAction = new QuickAction();
        removeAction.setTitle(this.getString(R.string.strQARemoveFavList));
        removeAction.setIcon(this.getResources().getDrawable(R.drawable.omenu_deletefav));
        removeAction.setOnClickListener(new DeletePlaylistListener(this));
        
        playAllAction = new QuickAction();
        playAllAction.setTitle(this.getString(R.string.strQAPlayAll));
        playAllAction.setIcon(this.getResources().getDrawable(R.drawable.now_playing_qm));
        playAllAction.setOnClickListener(new OpenPlaylistListener(this));
    }

	@Override
    protected void onDestroy()
	{
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_MENU)
		{	// show the menu
			menu.toggleMenu(findViewById(android.R.id.list));
			result = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShown())
		{	// close menu
			menu.hideMenu();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
    
    @Override
    protected void onListItemClick (ListView listView, View view, int position, long id)
    {
    	// The row type doubles as the playlist id passed to openPlayList, e.g. row 0 opens
    	// TrackListUI with id 6 and any favorite row opens FavoriteTrackListUI with id 13.
    	firstVisiblePosition = listView.getFirstVisiblePosition();
		openPlayList(getListItemType(position), getListItemName(position));
    }
    
    @Override
    protected void onPause() {
		if (menu.isMenuShown())
		{	// close the menu before pausing
			menu.hideMenu();		
		}
		super.onPause();
	}
    
    @Override
    protected void onResume() 
    {
    	BrowseState.applyOrientation(this);
    	PreferencesUI.applyTheme(this);
    	// Both lists are rebuilt from scratch, so names added or removed elsewhere appear on
    	// return.
    	playLists.clear();
    	recentLists.clear();
    	recentLists.add(getString(R.string.strRecentlyAdded));
    	recentLists.add(getString(R.string.strRecentlyPlayed));
	    int[] playListNameLength = new int[1];				
	    String[] playListName = commandFramework.Pellatia_Command_GetFavoriteCount(13, 
								playListNameLength, null);				
	    for (int i = 0; i < playListNameLength[0]; i++)				
		{					
	    	playLists.add(playListName[i]);
		}
        
        // Favorite names are ordered by the menu's current sort setting before the adapter reads
        // them.
        menu.sortList(playLists.size(), playLists);
        listAdapter = new PlaylistAdapter(this);
        ListView listView = (ListView)findViewById(android.R.id.list);
        listView.setAdapter(listAdapter);
        // Restores the first visible row saved in onListItemClick, with no pixel offset.
        listView.setSelectionFromTop(firstVisiblePosition, 0);
        listView.setOnItemLongClickListener(new PlaylistLongClickListener(this));
        LastPlayedPrefs.bindResumeButton(this, R.id.tracklist_resume_bar);
        LastPlayedPrefs.restoreLastPlayedView(this);
        Animation am = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
		this.findViewById(android.R.id.list).setAnimation(am);
    	am.start();
    	super.onResume();
    }
    
    @Override
    public final void onStatus(String status, int id)
	{
		// Status 41 clears the timer preference and closes with 1006, which parents that handle
		// 1006 as this class does pass on.
		if (id == 41)
        { 
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean(this.getString(R.string.prefKeyTimer), false);
            editor.commit();
            resultIntent = new Intent();
        	setResult(1006, resultIntent);
            finish();
        }
        else
        {
	        // Status 5 carries a proposed name; a case-insensitive duplicate stops it, otherwise
	        // FavoriteAddUI is opened and the list is created in onActivityResult under request
	        // 9997.
	        if (id == 5)
	        {
            	for (int i=0; i < playLists.size(); i++)
            	{
            		if (((String)playLists.get(i)).equalsIgnoreCase(status))
            		{
            			Toast.makeText(this, this.getString(R.string.strWarningPlaylistAlreadyExist), Toast.LENGTH_SHORT).show();
            			return;
            		}
            	}
        		
    			((ListView)findViewById(android.R.id.list)).setAdapter(listAdapter);
        		Intent resultIntent = new Intent();
	    		resultIntent.setClassName(this.getString(R.string.strPackageName), 
	    					"com.pellatia.library.FavoriteAddUI");
	    		resultIntent.putExtra("PlayListId", 0);
	    		resultIntent.putExtra("PlayListName", status);
	    		startActivityForResult(resultIntent, 9997);
	        }
	        else if (id == 6)
	        {
	        	// The name is removed from the list in memory only when the framework returns 0,
	        	// and only its first case-insensitive match.
	        	if (commandFramework.Pellatia_Command_RemoveCustomPlayList(13,
								 status) == 0)
				{
	            	for (int i=0; i < playLists.size(); i++)
	                {
		                if (((String)playLists.get(i)).equalsIgnoreCase(status))
		                {
		                	playLists.remove(i);
		                	break;
		                }
	                }
	            	((ListView)findViewById(android.R.id.list)).setAdapter(listAdapter);
				}
	            else
	            {
	            	Toast.makeText(getApplicationContext(), R.string.strFavoriteListDeleteError, 
								Toast.LENGTH_SHORT).show();
	            }
	        }
	        // This is tested independently of the 5 and 6 branches and sorts the playlist names again
	        // by the new sort order.
	        if (id == 0)
	        { 
	        	// Re-sorts the names currently in memory without asking the framework again.
	        	menu.sortList(playLists.size(), playLists);
	        	((ListView)findViewById(android.R.id.list)).setAdapter(listAdapter);
	        }
	        // Since && binds before ||, the last-played view is restored for status 2 while
	        // playback is off, or for status 40 in any case.
	        boolean audioState = AudioService.isPlaybackOn(prefs);
	        if (id == 2 && !audioState ||
	        		id == 40)
	        { 
	        	LastPlayedPrefs.restoreLastPlayedView(this);
	        }
        }
	}
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
    public final void onResult(CommandEvent dCommandEvent)
    {
    	int id = dCommandEvent.getCommandId();
    	// For command 6 the menu gets the current names as its choices before handleAction runs
    	// below.
    	if (id == 6)
		{
			// With no playlists, a toast is shown and the method returns before menu.handleAction
			// is reached.
			if (playLists.size() == 0)
			{
				Toast.makeText(this, getString(R.string.strWarningNoPlaylist), Toast.LENGTH_SHORT).show();
				return;
			}
			// toArray fills a String array sized to the list, matching what setItems takes.
			menu.setItems((String[])playLists.toArray(new String[playLists.size()]));
		}
    	else if (id == 16) 
    	{
    	    //	Query 1: Get id and name at same time
    	    String[] projectionPlaylist = new String[] {     
    			MediaStore.Audio.Playlists._ID,	    
    			MediaStore.Audio.Playlists.NAME	    
    	       };	     
    	    ArrayList<String> trackPathList = new ArrayList<String>();	    
    	    try	    
    	    {	   
    	    	// managedQuery ties each cursor to this activity's lifecycle; on an empty cursor
    	    	// moveToFirst leaves isAfterLast true, so the loop is skipped.
    	    	Cursor playlistCursor = managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
    				projectionPlaylist, null, null, null);	       
    	    	playlistCursor.moveToFirst();    		
    	    	while(playlistCursor.isAfterLast() == false)    		
    	    	{    		
    	    		int playListId = playlistCursor.getInt(0);
    		
    	    		String playListName = playlistCursor.getString(1);    		
    	    		// cleanup operation	    		
    	    		trackPathList.clear();	    		
    	    		// Query 2: Get Track Path based on Playlist ID		    	
    	    		if (playListId > 0)    	
    	    		{    		
    	    			// Only the file path column of the playlist members is read.
    	    			String[] projection = new String[] {MediaStore.Audio.Playlists.Members.DATA};    	    		
    	    			// use MediaStore.Audio.Playlists.Members content Uri to query external memory card    	    		
    	    			Cursor memberCursor = managedQuery(
    						MediaStore.Audio.Playlists.Members.getContentUri("external", playListId), 
    					 			projection, null, null, null);    		
    	    				
    	    			memberCursor.moveToFirst();	    		    	
    	    			while(memberCursor.isAfterLast() == false)	    	
    	    			{	    	
    	    				trackPathList.add(memberCursor.getString(0));	    	
    	    				CTrackInfo.trace();
    	    				memberCursor.moveToNext();	    	
    	    				}	    		
    	    		}    		
    	    		// Playlists with an id of zero or less are imported with an empty path array.
    	    		String[] trackPaths = new String[trackPathList.size()];    		
    	    		trackPathList.toArray(trackPaths);    		
    	    		// call API to create playlists and tracks for the same.    		
    	    		commandFramework.Pellatia_Command_ImportSystemPlaylist(playListName, trackPaths, trackPathList.size());    		
    	    		CTrackInfo.trace();
    	    		playlistCursor.moveToNext();	       
    	    	}	    
    	    }	    
    	    catch(Exception e)	    
    	    {	        
    	    	e.printStackTrace();	    
    	    }
    	    
    	    // Any exception above is only printed, so the reload, sort and rebind here run even
    	    // when the import stopped partway.
    	    playLists.clear();
    	    int[] playListNameLength = new int[1];				
    	    String[] playListName = commandFramework.Pellatia_Command_GetFavoriteCount(13, 
    								playListNameLength, null);				
    	    for (int i = 0; i < playListNameLength[0]; i++)				
    		{					
    	    	playLists.add(playListName[i]);
    		}
            
            menu.sortList(playLists.size(), playLists);
            ((ListView)findViewById(android.R.id.list)).setAdapter(listAdapter);
            Toast.makeText(this, getString(R.string.strImportResult), Toast.LENGTH_LONG).show();
		}
		// Runs for every command id that reaches it, including 6 with a non-empty list and 16
		// after the import.
		menu.handleAction(id);
    }
}
