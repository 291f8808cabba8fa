/*
 * Shows the audio bookmarks of one track, fetched from a CCommandFramework, in a list with the
 * track's album art as thumbnail. The "bm_mode" extra chooses view mode, where a tap returns
 * result 1001 with the bookmark name and track id, or mode 1, which prepends a "Check All" row and
 * shows a remove button. Names and check states live in package-visible static lists rebuilt in
 * onCreate, where index 0 of both is the "Check All" row in mode 1. onStatus closes the activity
 * on two status codes.
 */
package com.pellatia.playerui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;
import com.pellatia.library.PreferencesUI;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.StatusCallback;

import java.util.ArrayList;

public class BookmarkUI extends ListActivity implements StatusCallback {
	
	/**
	 * Single-element out-parameter the framework fills with the bookmark count.
	 */
	private int[] bookmarkCountOut;
	
	private static int bookmarkCount;	
	static CCommandFramework commandFramework;
	
	int trackId;
	static int bookmarkMode;	
	static final ArrayList<String> bookmarkNames = new ArrayList<String>();
	static ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
	private SharedPreferences prefs;
	private BookmarkListAdapter adapter;
	private ListView listView;	
	
	public  final  void updateCheckAll() {
		boolean isAllChecked;
		int checkedCount = 0;
		CTrackInfo.trace(); //Breakpoint 1 for BookmarkUI::updateCheckall
		// Index 0 is skipped because in mode 1 it holds the Check All row. Example: 3 bookmarks
		// with states [-, true, false, true] count 2, not 3, so Check All ends unchecked.
		for(int i = 1; i < checkedStates.size(); i++) {
			if(checkedStates.get(i) == true) {
				checkedCount++;
			} //End of inner if
		} //End of for loop
		
		isAllChecked = (checkedCount == bookmarkCount);
		View view;
		// Slot 0 always changes; the "Check All" box only while row 0 is on screen with a holder.
		checkedStates.set(0, isAllChecked);
		// Row 0's view sits at child index 0 minus the first visible position. Example: first
		// visible position 2 gives index -2, for which getChildAt returns null.
		view = listView.getChildAt(0 - listView.getFirstVisiblePosition());
		if(view != null) {
			BookmarkViewHolder holder = 
							(BookmarkViewHolder) view.getTag();
			if(holder != null) {
				holder.checkBox.setChecked(isAllChecked);
		    } //End of inner if
		} //End of outter if
		return;				
	} //End of boolean updateCheckAll
	
	public final void onStatus(String name, int code) {
		// Code 0x29 turns the timer preference off, commits it synchronously and closes with
		// result 0x3ee; 0x28 closes with result 0; any other code is ignored.
		if(code == 0x29) {
		    Intent intent = new Intent();
		    SharedPreferences.Editor editor;
		    editor = prefs.edit();
		    editor.putBoolean(getString(R.string.prefKeyTimer), false);
		    editor.commit();
	        setResult(0x3ee, intent);
	        finish();
        } else if(code == 0x28) {
        	setResult(0);
        	finish();
		}
	} //End of onStatus
	
	public void onCreate(Bundle state) {
		super.onCreate(state);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		// Missing extras default to Integer.MIN_VALUE; any bm_mode other than 1 gives view mode.
		trackId = intent.getIntExtra("track_id", Integer.MIN_VALUE);
		bookmarkMode = intent.getIntExtra("bm_mode", Integer.MIN_VALUE); //0 -view. 1 -del 
		commandFramework = new CCommandFramework();
		bookmarkCountOut = new int[1];
		String[] bookmarks;
		// The count comes back through bookmarkCountOut[0], and the returned array is indexed up
		// to that count below.
		bookmarks = commandFramework.Pellatia_Command_GetAudioBookmarks(trackId, bookmarkCountOut);
		bookmarkCount = bookmarkCountOut[0]; 
		// With no bookmarks, result 1002 is set and finish called, but finish doesn't return, so
		// the rest of onCreate still builds the list before the activity closes.
		if(bookmarkCount <= 0) {
			bookmarkCount = 0;
			setResult(1002,
					  new Intent(this, PlayerUI.class));
			finish();
		}
		BrowseState.applyOrientation(this);
		setContentView(R.layout.favadd_main);
		String bookmark;
		// Cleared first because the static lists outlive any one activity instance.
		bookmarkNames.clear();
		checkedStates.clear();
		for(int j = 0; j < bookmarkCountOut[0]; j++) {
			bookmark = bookmarks[j];
	    	bookmarkNames.add(bookmark);
	    	checkedStates.add(false);
		} //End of for
		
		listView = (ListView) findViewById(android.R.id.list);
		
		Button delButton = (Button)findViewById(R.id.favadd_main_add);
        if(bookmarkMode == 1) {
        	// Inserting at 0 shifts every bookmark to position i + 1 in both lists, matching the
        	// loop in updateCheckAll.
        	bookmarkNames.add(0, "Check All");
        	checkedStates.add(0, false);
        	listView.setItemsCanFocus(false);
        	listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        	delButton.setVisibility(View.VISIBLE);
        	delButton.setText(R.string.strRemove);
        	delButton.setOnClickListener(new BookmarkRemoveClickListener(this));
        	setTitle(R.string.menuDelBookmark);
        } else {
        	listView.setItemsCanFocus(true);
        	delButton.setVisibility(View.GONE);
        	setTitle(R.string.menuViewBookmark);
        } //End of outer if
        
        String albumArtPath = "";
        // An empty returned path skips decoding, and a null from decodeFile also leads to the
        // default album art.
        albumArtPath = commandFramework.Pellatia_Command_GetTrackInfo(trackId,
                7, 
                albumArtPath);
        Bitmap albumArt = 
		    		(albumArtPath.length() != 0) 
		    			? BitmapFactory.decodeFile(albumArtPath) 
						: null;
		Bitmap thumbnail = (albumArt != null)
		    			? Bitmap.createScaledBitmap(
		    										albumArt,
		    										CTrackInfo.getThumbWidth(this),
		    										CTrackInfo.getThumbHeight(this),
		    										true)
		    				: Bitmap.createBitmap(
		    							CTrackInfo.getDefaultAlbumArt(this));
		// Scaling to the size the art already has returns the same bitmap, which the list keeps.
		if(albumArt != null && albumArt != thumbnail) {
		   albumArt.recycle(); //Free the Bitmap
		   albumArt = null;
		} //En of inner if
		    	
        adapter = new BookmarkListAdapter(this, thumbnail);
        setListAdapter(adapter);
        
        QuickAction.showHints(prefs, this);
	} //End of onCreate
	
	protected void onListItemClick(ListView l, 
					   			   View v, 
					   			   int position, 
					   			   long id) {
        Intent intent = new Intent(this, com.pellatia.playerui.PlayerUI.class);
		// In mode 1 the list's click listener is replaced during setup, so this path serves view
		// mode, where positions map straight to bookmark names.
		intent.putExtra("BookmarkName", 
			       bookmarkNames.get(position));
		intent.putExtra("lptTrackId", trackId);
		setResult(1001,
				  intent);
		finish();
	} //End of onListItemClick
	
	
	protected void onResume() {
		// Orientation and theme are applied, and this activity is passed to AudioService as its
		// primary StatusCallback, before super.onResume.
		BrowseState.applyOrientation(this);
		PreferencesUI.applyTheme(this);
		AudioService.setPrimaryListener(this);
		super.onResume();
	}
}
