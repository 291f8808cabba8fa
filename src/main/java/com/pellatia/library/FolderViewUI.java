/*
 * Lists the folders that hold audio and lets the user open one as a track list, or step to the
 * next or previous folder from static helpers. The folder tables (ids, parents, track counts,
 * names) are static. loadFolderData fills them once from the command framework and marks them
 * loaded by setting entryCount to 0 or more, and resetState clears that mark so the next call
 * rebuilds them. loadFolder fetches one folder's track ids into currentTrackIds, builds custom
 * playlist 19 from them and makes that folder current, which the wrap-around next/previous helpers
 * depend on. Tapping a row loads that folder and opens TrackListUI for a result, and that result
 * decides whether to finish or remove the playlist again.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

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

public class FolderViewUI extends ListActivity implements
		StatusCallback, ResultCallback {
	private SharedPreferences prefs;
	private FolderAdapter adapter;
	
	/**
	 * Set to the first visible row on each click and restored in onResume with
	 * setSelectionFromTop, so coming back from the track list keeps the list where it was.
	 */
	private int scrollPosition;

	ActionPopup actionPopup;
	QuickAction addFavoriteMenu, playAllMenu;
	
	/**
	 * Pop-up menu shared by key handling, both callbacks, configuration changes and onPause; it is
	 * created in onCreate, so none of those may run before it.
	 */
	BrowseState menu;
	View pressedView; 
	int pendingIndex;
	String pendingFolderName;
	int pendingPlaylistId;
	
	/**
	 * Created inside loadFolderData, so loadFolder and onActivityResult need the tables to have
	 * been loaded first; each reload replaces the instance.
	 */
	static CCommandFramework commandFramework;
	/**
	 * Replaced by every loadFolder call; getFolderTrackId indexes it, so a position is only valid
	 * below the last loaded folder's track count.
	 */
	private static int[] currentTrackIds;
	public static Bitmap albumArt;
	/**
	 * Parallel tables: index i of folderIds, folderParents, folderTrackCounts and folderNames
	 * describe the same folder, and that index is what currentFolderIndex and list positions use.
	 */
	static int[] folderIds;
	static int[] folderParents;
	static int[] folderTrackCounts;
	static String[] folderNames;
	private static int currentFolderIndex;
	static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	static int folderCount = 0;
	static Intent launchIntent;
	/**
	 * Negative means the tables are not loaded; loadFolderData and both navigation helpers test it
	 * before touching the tables.
	 */
	private static int entryCount = -1;
	
	
	/**
	 * Loads the folder following the current one, wrapping around to the
	 * first folder, and returns its name.
	 */
	public static String getNextFolderName(SharedPreferences prefs) {
		String folderName = null;
		if (entryCount < 0) {
			loadFolderData();
		}
		
		// At the last folder the index is set to -1 so the +1 below wraps to 0: with 5 folders,
		// index 4 loads folder 0, while index 2 loads folder 3.
		if (currentFolderIndex == (folderCount - 1)) {
			currentFolderIndex = -1;
		}
		
		folderName = loadFolder(currentFolderIndex + 1);
		return folderName;
	}
	
	/**
	 * Only marks the tables stale and rewinds to folder 0; the arrays stay as they are until
	 * loadFolderData next runs.
	 */
	public static void resetState() {
		entryCount = -1;
		currentFolderIndex = 0;
	}
	
	public static void setCurrentFolderIndex(int index) {
		currentFolderIndex = index;
	}
	
	/**
	 * No bounds check; position must be below the track count of the folder loaded last.
	 */
	public static int getFolderTrackId(int position) {
		return currentTrackIds[position];
	}
	
	/**
	 * Loads the folder preceding the current one, wrapping around to the
	 * last folder, and returns its name.
	 */
	public static String getPreviousFolderName(SharedPreferences prefs) {
		String folderName = null;
		if (entryCount < 0) {
			loadFolderData();
		}
		
		// At folder 0 the index is set to folderCount so the -1 below wraps to the last folder:
		// with 5 folders, index 0 loads folder 4.
		if (currentFolderIndex == 0) {
			currentFolderIndex = folderCount;
		}
		
		folderName = loadFolder(currentFolderIndex - 1);
		return folderName;
	}
	
	public static int getCurrentFolderIndex() {
		return currentFolderIndex;				
	}
	
	/**
	 * Loads the track ids for the folder specified and restructures the custom playlist
	 * for sequential access.
	 */
	private static String loadFolder(int index) {
		String folderName = null;
		int trackCount = 0;
		
		folderName = folderNames[index];
		trackCount = folderTrackCounts[index];
		currentTrackIds = new int[trackCount];
				
		commandFramework.Pellatia_Command_GetFolderTrackList(folderIds[index], 
				trackCount, currentTrackIds);
		commandFramework.Pellatia_Command_CreateCustomPlayList(
				19, folderName, currentTrackIds, trackCount, 
				0);
		currentFolderIndex = index;
		return folderName;
	}
	
	/**
	 * Reads the table at the current index, so the tables must be loaded.
	 */
	public static int getCurrentTrackCount() {
		return folderTrackCounts[currentFolderIndex];
	}
	
	/**
	 * Initializes file system details for navigation among folders that have audio files.
	 */
	private static void loadFolderData() {
		String folderData = null;
		
		if (entryCount < 0) {			
			commandFramework = new CCommandFramework();
			entryCount = commandFramework.Pellatia_Command_GetTrackCount(
					0, "All Tracks");
			folderIds = new int[entryCount];
			folderTrackCounts = new int[entryCount];
			folderParents = new int[entryCount];
			int[] fc = new int[1];
			
			folderData = commandFramework.Pellatia_Command_GetFolderData(entryCount, folderIds, 
					folderParents, folderTrackCounts, fc);
			folderCount = fc[0];
			
			folderNames = folderData.split(";");
		}
	}
	
	@Override
	public final void onResult(CommandEvent event) {
		// Menu command results are forwarded to the menu by their command id.
		menu.handleAction(event.getCommandId());
	}
	
	
	@Override
	public final void onStatus(final String result, final int status) {
		// Status 41 turns the timer preference off, returns 1006 to the caller and closes; status
		// 5 shows the add-to-favorites outcome; status 2 while playback is off, or status 40,
		// refreshes the last-played bar.
		if (status == 41) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();
			setResult(1006, new Intent());
			finish();
		} else {
			if (status == 5) {
				menu.showAddFavResult(result, menu.addToFavorites(result));
			}
			boolean isPlaybackOn = AudioService.isPlaybackOn(prefs);
			if (((status == 2) && !isPlaybackOn)
					|| 40 == status) {
				LastPlayedPrefs.restoreLastPlayedView(this);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Return to the parent activity if the request is to exit the player.		
		if (resultCode == 1006) {
			setResult(1006, new Intent());
			// The name comes from loadFolder, which also refetches the current folder's tracks and
			// rebuilds playlist 19 before it is removed here.
			commandFramework.Pellatia_Command_RemoveCustomPlayList( 
					19, loadFolder(currentFolderIndex));
			finish();
		} else {
			if (requestCode == 9999) {
				// A 999 result from the track list is passed on unchanged, with its data, to this
				// activity's caller.
				if (resultCode == 999) {
					setResult(resultCode, data);
					finish();
				} else {
					commandFramework.Pellatia_Command_RemoveCustomPlayList( 
							19, loadFolder(currentFolderIndex));
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}

	@Override
	public void onConfigurationChanged(
			final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		menu.hideMenu();
	}

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		// finish() only schedules closing, so the setup below still runs in that case.
		if (!AudioService.isEngineStarted()) {
			CTrackInfo.trace();
			finish();
		}
		
		setContentView(R.layout.generic_list);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setTitle(R.string.strFolderView);
		
		// The menu reports both status and command results back to this activity, and both
		// callbacks are set before the default menu is built.
		menu = new BrowseState(1, this);
		menu.setStatusCallback(this);
		menu.setInflater(this.getLayoutInflater());
		menu.setResultCallback(this);
		menu.setHideOnClick();
		
		menu.setColumnsPortrait(4);
		menu.setColumnsLandscape(4);		
		menu.resetDefaultMenu();
		QuickAction.showHints(prefs, this);
		
		addFavoriteMenu = new QuickAction();
		addFavoriteMenu.setTitle(getString(R.string.strQAAddToFav));
		addFavoriteMenu.setIcon(getResources().getDrawable(R.drawable.omenu_addfav));
		addFavoriteMenu.setOnClickListener(new FolderSelectListener(this));
		
		playAllMenu = new QuickAction();
		playAllMenu.setTitle(getString(R.string.strQAPlayAll));
		playAllMenu.setIcon(getResources().getDrawable(R.drawable.now_playing_qm));
		playAllMenu.setOnClickListener(new FolderPlayListener(this));
		albumArt = CTrackInfo.getDefaultThumbnail(this, 20);
		
		loadFolderData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, 
			final KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key toggles the menu anchored on the list; back is consumed only to close
			// an open menu, otherwise default handling applies.
			menu.toggleMenu(findViewById(android.R.id.list));
		} else if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShown()) {
			menu.hideMenu();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onListItemClick(final ListView l, 
			final View v, final int position, final long id) {
		String folderName = null;
		scrollPosition = l.getFirstVisiblePosition();
		// The list position is used directly as the folder index.
		folderName = loadFolder(position);
		Intent intent = new Intent();
		intent.setClassName(getString(R.string.strPackageName), "com.pellatia.library.TrackListUI");
		intent.putExtra("PlayListId", 19);
		intent.putExtra("PlayListName", folderName);
		// Request code 9999 is what onActivityResult matches to handle this track list's result.
		startActivityForResult(intent, 9999);
	}

	@Override
	protected void onPause() {
		if (menu.isMenuShown()) {
			menu.hideMenu();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		BrowseState.applyOrientation(this);
		PreferencesUI.applyTheme(this);
		// Tables reset by a rescan (resetState) are loaded again before the adapter reads them.
		loadFolderData();
		// A new adapter is built on every resume, after the tables are loaded, and the saved
		// scroll row is restored on it.
		adapter = new FolderAdapter(this);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setSelectionFromTop(scrollPosition, 0);
		
		// Registers this activity for AudioService status calls, which arrive in onStatus.
		AudioService.setPrimaryListener(this);				
		LastPlayedPrefs.bindResumeButton(this, R.id.tracklist_resume_bar);
		LastPlayedPrefs.restoreLastPlayedView(this);
		list.setOnItemLongClickListener(new FolderLongClickListener(this));
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.flyin);
		findViewById(android.R.id.list).setAnimation(myFadeInAnimation);
		myFadeInAnimation.start();			
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();		
	}
}
