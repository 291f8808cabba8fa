/*
 * Shows the tracks of one playlist, named by the "PlayListName" and "PlayListId" extras, in a
 * drag-and-drop list with quick actions and a BrowseState menu for playing, removing, adding and
 * renaming. onCreate reads the extras into static fields and builds the menu and quick actions.
 * onResume fills the static trackIds list and binds a new TrackListAdapter: asynchronously through
 * SortPlaylistTask when the id is not 13, otherwise one track at a time from the command
 * framework. Menu picks arrive in onResult and onStatus, which allow edits only for playlist id
 * 13, and FavoriteAddUI replies arrive in onActivityResult. Clicking a track returns result 999
 * with a player intent and finishes.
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
 * This activity's UI shows the list of tracks under a particular play list.
 * 
 */

public class FavoriteTrackListUI extends ListActivity implements StatusCallback, ResultCallback
{
	/**
	 * Background loader started by onResume for every playlist id other than 13.
	 */
	private SortPlaylistTask loadTask;
	BrowseState menu;
	QuickAction removeAction, playAction, detailsAction;
	SharedPreferences prefs;
	/**
	 * These fields are static, so each onCreate overwrites them and they outlive this instance for
	 * as long as the class is loaded.
	 */
	public static Bitmap playListIcon;
	static Intent resultIntent;
	static String playListName;
	static int playListId, trackCount;
	static TrackListAdapter adapter;
	/**
	 * Raw list of Integer track ids in list order; onResume adds -1 for any position whose lookup
	 * failed, so indices stay aligned with track positions.
	 */
	static ArrayList trackIds;
	View pressedView;
	TouchListView trackList;
	int selectedIndex;
	ActionPopup actionPopup;
	boolean isActivePlayList = false;
	static CCommandFramework commandFramework;
	static CTrackInfo trackInfo;
	/**
	 * Registered on the TouchListView in onCreate; it is given this activity to work on.
	 */
	private OnItemSelectListener removeListener = new FavoriteTrackRemoveListener(this);
	// drop listener is called when a item is dragged over.
	
	private OnItemMoveListener dropListener = new TrackDropListener(this);	
	
	/**
	 * Counts 0 and 1 take the singular string and all others the plural, e.g. name "Mix" and count
	 * 1 give "Mix (1 " + strSong + ")", while count 5 uses strSongs.
	 */
	final void updateTitle(String name, int trackCount) {
		if (trackCount == 0 || trackCount == 1) {
			setTitle(name + " (" + trackCount 
					+ " " + getResources().getString(R.string.strSong) + ")");
    	}	else
    	{
    		setTitle(name + " (" + trackCount 
    				+ " " + getResources().getString(R.string.strSongs) + ")");
    	}
	}
	
	
	@Override
    public void onResult(CommandEvent dCommandEvent) {
		// Command ids come from the BrowseState menu, which reports back here because onCreate
		// registered this activity as its result callback.
		int id = dCommandEvent.getCommandId();
		switch (id) 
		{
			// Adding tracks is allowed only for playlist id 13; the current ids go to
			// FavoriteAddUI, whose reply is handled under request code 9997 in onActivityResult.
			case 11:
			{
				if (playListId != 13)
				{
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.strWarningModifyNotAllowed), playListName), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent resultIntent = new Intent();
				resultIntent.setClassName(getString(R.string.strPackageName), 
							"com.pellatia.library.FavoriteAddUI");
				resultIntent.putExtra("PlayListId", 0);
				resultIntent.putExtra("PlayListName", playListName);
				resultIntent.putExtra("PlayListId", 0);
				resultIntent.putIntegerArrayListExtra("FavTrackIds", this.trackIds);	
				this.startActivityForResult(resultIntent, 9997);				
				break;
			}
			case 12:
			{
				if (playListId != 13)
				{
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.strWarningRenameNotAllowed), playListName), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The stored active playlist is read so that the list now playing cannot be
				// renamed.
				int activePlayListId = prefs.getInt("PlayListId", 0);
				String activePlayList = prefs.getString("PlayListName", "");	
				
				// Refuses only when both the stored id and the name (ignoring case) match this
				// list, e.g. stored 13/"Road" against this list 13/"road" shows the toast and
				// returns.
				if (!(activePlayListId != this.playListId || activePlayList.compareToIgnoreCase(this.playListName) != 0))
				{
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.strWarningRenameNotAllowedForActivePL), playListName), Toast.LENGTH_SHORT).show();
					return;
				}
				// The current name is handed to the menu before case 12 continues into
				// menu.handleAction along with every other id.
				menu.setLastUrl(playListName);
				// falls through to the default handling
			}
			default:
			{
				menu.handleAction(id);
				break;
			}
		}
	}
	
	@Override
	public final void onStatus(String status, int id)
	{
		// Status 41 clears the timer preference, returns 1006 and finishes; the onActivityResult
		// of each parent shown finishes on 1006 in turn, so the chain of screens closes.
		if (id == 41)
        { 
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.prefKeyTimer), false);
            editor.commit();
        	setResult(1006, new Intent());
            finish();   
        }
        else
        {
        	// Status 12 carries the new name in status, and the rename is done by deleting the
        	// list and creating it again with the same track ids.
        	if (id == 12)
        	{
        		if (status.compareToIgnoreCase(playListName) == 0)
        		{
        			Toast.makeText(getApplicationContext(), getString(R.string.strWarningRenameNotDone), Toast.LENGTH_SHORT).show();
            		return;
        		}
        		
			    // GetFavoriteCount returns the favorite names and writes their count into element
			    // 0 of this one-slot array; the local array hides the static playListName, so the
			    // static one is named through the class below.
			    int[] playListNameLength = new int[1];				
			    String[] playListName = commandFramework.Pellatia_Command_GetFavoriteCount(13, playListNameLength, null);				
			    for (int i = 0; i < playListNameLength[0]; i++)				
			    { 
			    	// Any existing name that matches case-insensitively blocks the rename before
			    	// anything is removed.
			    	if (playListName[i].compareToIgnoreCase(status) == 0)
			    	{
			    		Toast.makeText(getApplicationContext(), getString(R.string.strWarningRenameNotDone2), Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    }
        		if (commandFramework.Pellatia_Command_RemoveCustomPlayList(13, 
								FavoriteTrackListUI.playListName) < 0)
    			{
    				Toast.makeText(getApplicationContext(), R.string.strFavoriteListDeleteError,
							Toast.LENGTH_SHORT).show();
    				return;
    			}
        		// Track ids are unboxed in list order; -1 entries from onResume are copied
        		// unchanged.
        		int[] tmpIds = new int[trackCount];
        		for (int i = 0; i < trackCount; i++)
        			tmpIds[i] = (Integer)trackIds.get(i);
        		
        		if (commandFramework.Pellatia_Command_CreateCustomPlayList(13, 
							status, tmpIds, trackCount, 0) < 0)
    			{
    				Toast.makeText(getApplicationContext(), String.format(
					getString(R.string.strWarningCreate),
					status), Toast.LENGTH_SHORT).show();
    				// The list is put back under its old name.
    				commandFramework.Pellatia_Command_CreateCustomPlayList(13, FavoriteTrackListUI.playListName, tmpIds, trackCount, 0);
    				return;
    			}
        		// The static name changes only after creation under the new name succeeded.
        		FavoriteTrackListUI.playListName = status;
        		updateTitle(FavoriteTrackListUI.playListName, trackCount);
        	}
	        // Because && binds before ||, the last-played view is restored for status 2 while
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{   	
        // 1006 is passed straight on to this activity's caller whatever the request code.
        if (resultCode == 1006)
        {        	
        	setResult(1006, new Intent());      	
        	finish();
            return;
        }
		else {
			switch (requestCode)
			{
				case 9997:
				{	
					// FavoriteAddUI answers 1000 with the list name, the chosen ids and their
					// count; the count falls back to 0 when the extra is missing.
					if (resultCode == 1000)
					{
						String listName = data.getStringExtra("FavListName");
						int trackIds[] = data.getIntArrayExtra("FavTrackIds");
						int count = data.getIntExtra("FavTrackCount", 0);
						
						// Creation goes to the id this screen was opened with, through a separate
						// CCommandFramework instance.
						if (new CCommandFramework().Pellatia_Command_CreateCustomPlayList(playListId, 
										listName, trackIds, count, 0) < 0)
						{
							Toast.makeText(getApplicationContext(), String.format(
									getString(R.string.strWarningCreate),
									listName), Toast.LENGTH_SHORT).show();
						}
						else
						{
							// On success the in-memory ids are replaced by the returned ones, and
							// rebinding the adapter redraws the rows from them.
							trackCount = count;
							this.trackIds.clear();
							for (int i = 0; i < count; i++)
								this.trackIds.add(trackIds[i]);
							trackList.setAdapter(adapter);
						}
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
	    // A shown menu is closed whenever a configuration change reaches this activity.
	    menu.hideMenu();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        BrowseState.applyOrientation(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // finish() only schedules the close, so the setup below still runs when the engine has not
        // started.
        if (!AudioService.isEngineStarted())
        {
        	CTrackInfo.trace();
        	finish();
        }
        
        // Status and result callbacks route menu events back to onStatus and onResult;
        // buildListEditMenu is called after the callbacks and the inflater are set.
        menu = new BrowseState(4, this);
        menu.setStatusCallback(this);
        menu.setInflater(getLayoutInflater()); 
        menu.setResultCallback(this);
        menu.setHideOnClick();
        menu.setColumnsPortrait(2);
        menu.setColumnsLandscape(0x04);
        menu.buildListEditMenu();
        
        commandFramework = AudioService.initFramework(this);
        trackInfo = new CTrackInfo();
        trackIds = new ArrayList();
       
        Intent intent = getIntent();
        playListName = intent.getStringExtra("PlayListName");
        // A missing id extra falls back to 13, the id that allows editing.
        playListId = intent.getIntExtra("PlayListId", 13);
        playListIcon = CTrackInfo.getDefaultThumbnail(this, playListId);
        
        // isActivePlayList becomes true only on an exact, case-sensitive name match with the
        // stored "PlayListName" preference.
        String activePlayList = LastPlayedPrefs.getStringPref("PlayListName", prefs);
        if (activePlayList.compareTo(playListName) != 0)
        {
        	isActivePlayList = false;
        }
        else
        {
        	isActivePlayList = true;
        }
        // Each quick action gets its own click handler, which receives this activity.
        removeAction = new QuickAction();
        removeAction.setTitle(getString(R.string.strQARemFromFav));
        removeAction.setIcon(getResources().getDrawable(R.drawable.omenu_deletefav));
        removeAction.setOnClickListener(new FavoriteTrackDeleteClick(this));
     
        playAction = new QuickAction();
        playAction.setTitle(getString(R.string.strQAPlay));
        playAction.setIcon(this.getResources().getDrawable(R.drawable.now_playing_qm));
        playAction.setOnClickListener(new FavoriteTrackOpenClick(this));
        
        detailsAction = new QuickAction();
        detailsAction.setTitle(getString(R.string.menuTrackDetails));
        detailsAction.setIcon(getResources().getDrawable(R.drawable.omenu_trackinfo));
        detailsAction.setOnClickListener(new FavoriteTrackAddClick(this));
        
        setContentView(R.layout.generic_touchlist);
        // The generic_touchlist layout has to supply a TouchListView as its list for this cast to
        // work.
        trackList = (TouchListView)getListView();       
        // Binds whatever static adapter exists at this point; for id 13 onResume replaces it with
        // a fresh TrackListAdapter.
        setListAdapter(adapter);
        trackList.setDropListener(dropListener);
        trackList.setRemoveListener(removeListener);
        trackList.setOnItemLongClickListener(new FavoriteTrackLongClick(this));
        QuickAction.showHints(prefs, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		boolean result = false;

		// Menu toggles the BrowseState menu, and Back closes an open menu instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// show the menu
			menu.toggleMenu(findViewById(android.R.id.list));
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShown()) {
			menu.hideMenu();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
    
    @Override
    protected void onListItemClick(ListView listView, View convertView, int position, long id)
    {
    	Intent resultIntent = new Intent();
		// The player class is chosen from the preferences and the playlist id, and the intent is
		// passed back rather than started here.
		resultIntent.setClassName(getString(R.string.strPackageName), 
			CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(this), playListId));
		
		// Populate this intent with the playlist id and name
		resultIntent.putExtra("PlayListId", playListId);
		resultIntent.putExtra("PlayListName", playListName);
		commandFramework.Pellatia_Command_GetTrackCount(playListId, playListName);
		resultIntent.putExtra("IndexNo", position);
		// The title comes from the TrackViewHolder the adapter keeps as the row view's tag.
		resultIntent.putExtra("TrackTitle", ((TrackViewHolder)convertView.getTag()).title.getText());
		resultIntent.putExtra("CallFromNotification",0);
		// Result 999 tells FavoriteUI.onActivityResult to start this intent or hand it further up.
		setResult(999, resultIntent);
		finish();
    }
    
    @Override
    protected void onPause() {
		// An open menu is closed before the activity pauses.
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
    	LastPlayedPrefs.bindResumeButton(this, R.id.tracklist_resume_bar);
    	LastPlayedPrefs.restoreLastPlayedView(this);
    	// Ids other than 13 are loaded by SortPlaylistTask; id 13 is read synchronously below.
    	if (playListId != 13)
    	{
    		loadTask = new SortPlaylistTask(this);
    		loadTask.execute(this);
    	}
    	else
    	{
    		// A count of zero or less shows the warning, and the loop below then adds nothing.
    		trackCount = commandFramework.Pellatia_Command_GetTrackCount(playListId, playListName);
        	if (trackCount <= 0)
        		Toast.makeText(this, String.format(getString(R.string.strWarningNoTracks), playListName), Toast.LENGTH_SHORT).show();
        	
        	// One-slot output arrays receive a single track per GetTrackList call.
        	final int[] trackIdTmp = new int[1];
        	int[] trackNoTmp = new int[1];
        	trackIds.clear();
        	for (int i = 0; i < trackCount; i++)
        	{
        		// A nonzero return stores -1, e.g. with 3 tracks and a failed second lookup
        		// trackIds becomes [a, -1, c].
        		if (commandFramework.Pellatia_Command_GetTrackList(playListId, playListName, i, 1, trackIdTmp, 
									trackNoTmp) == 0)
        			trackIds.add(trackIdTmp[0]);
        		else
        			trackIds.add(-1);
        		CTrackInfo.trace();
        	}
        	// A new adapter is built each time the screen resumes, then the list flies in and the
        	// title shows the new count.
        	adapter = new TrackListAdapter(this);
        	trackList.setAdapter(adapter);
        	Animation am = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
			this.findViewById(android.R.id.list).setAnimation(am);
        	am.start();
        	updateTitle(playListName, trackCount);
    	}
    	super.onResume();
    }
	
    @Override
    public void onStop() {
    	super.onStop();
    }
}
