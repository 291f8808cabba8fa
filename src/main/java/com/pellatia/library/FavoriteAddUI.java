/*
 * An Android list screen for choosing tracks of one playlist, where row 0 acts as a select-all
 * entry. onCreate closes the screen if the audio engine hasn't started, then binds the command
 * framework, the item click listener and the add button. onResume reads the playlist name,
 * playlist id and optional FavTrackIds from the intent, queries the track count, and fetches each
 * track id in turn. It fills trackIdList and checkedList, both shifted by one for the leading row.
 * When FavTrackIds is present the button reads as modify and those tracks start checked; the state
 * is held in static fields.
 */
package com.pellatia.library;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;

import java.util.ArrayList;

public class FavoriteAddUI extends ListActivity {

	private FavoriteAddAdapter adapter;
	static CCommandFramework commandFramework;
	private ListView listView;
	private static int[] trackIdBuffer;
	private static int[] trackNumBuffer;
	private static int trackCount;
	private static int playlistId;
	static ArrayList trackIdList;
	static ArrayList checkedList;
	static boolean modifyMode = false;

	static int[] trackIds;
	public static CTrackInfo trackInfo;
	static String playlistName;

	static int lockedPosition = -1;
	static SharedPreferences prefs;

	public void onCreate(Bundle state) {
		super.onCreate(state);
		BrowseState.applyOrientation(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// finish() only schedules closing, so the rest of onCreate still runs.
		if (!AudioService.isEngineStarted()){
			CTrackInfo.trace();
			finish();
		}
		setContentView(R.layout.favadd_main);
		// Grab an instance
		commandFramework = AudioService.initFramework(this);
		lockedPosition = -1;
		modifyMode = false;
		listView = (ListView) findViewById(android.R.id.list);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new FavoriteAddItemClick(this));

		Button addButton = (Button) findViewById(R.id.favadd_main_add);
		addButton.setText(R.string.strAdd);
		addButton.setOnClickListener(new FavoriteAddConfirm(this));
		QuickAction.showHints(prefs,this);

	}

	/**
	 * Counts checked tracks at entries 1..trackCount and checks row 0 only when all are checked;
	 * for example, 2 of 3 checked gives false. The view used is the first visible row, and
	 * checkedList[0] changes only when that view has a holder.
	 */
	public final void syncSelectAllCheckbox() {

		int count = 0;
		int idx;
		for (idx = 0; idx < trackCount; idx++) {
			if (((Boolean) checkedList.get(idx + 1)).booleanValue())
				++count;
		}
		boolean state = false;
		if (count == trackCount)
			state = true;
		View v = listView.getChildAt(0);

		if (v != null) {
			FavoriteAddHolder holder = (FavoriteAddHolder) v.getTag();
			if (holder != null) {
				holder.checkBox.setChecked(state);
				checkedList.set(0, state);
			}
		}

	}

	protected void onResume() {
		BrowseState.applyOrientation(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		PreferencesUI.applyTheme(this);	
		Intent intent = getIntent();
		this.playlistName = intent.getStringExtra("PlayListName");
		// Integer.MIN_VALUE is used when the intent carries no playlist id.
		this.playlistId = intent.getIntExtra("PlayListId", Integer.MIN_VALUE);
		ArrayList favTrackIds = intent.getIntegerArrayListExtra("FavTrackIds");
		if(favTrackIds != null) {
			((Button) findViewById(R.id.favadd_main_add)).setText(
					R.string.menuModifyList);
			modifyMode = true;
			
		}
		CTrackInfo.trace();

		trackCount = commandFramework.Pellatia_Command_GetTrackCount(playlistId,
				this.playlistName);

		if (trackCount > 0) {
			adapter = new FavoriteAddAdapter(this);
			trackInfo = new CTrackInfo();
			trackIdBuffer = new int[1];
			trackNumBuffer = new int[1];
			this.trackIds = new int[trackCount];
			this.trackIdList = new ArrayList();
			this.checkedList = new ArrayList();
			int nLastPlayed = LastPlayedPrefs.getIntPref("lptTrackId", prefs);
			int count = 0;
			for (int idx = 0; idx < trackCount; idx++) {
				// Each track is fetched one at a time into the one-element buffers; a failed fetch
				// records -1.
				if (commandFramework.Pellatia_Command_GetTrackList(playlistId,
						playlistName, idx, 1, trackIdBuffer, trackNumBuffer) == 0){
					trackIdList.add(trackIdBuffer[0]);
				}
				else {
					trackIdList.add(-1);
				}
				if(favTrackIds != null)	{
					if(favTrackIds.contains(new Integer(trackIdBuffer[0]))) {
						checkedList.add(true);
						++count;
						continue;
					}
					else {
						// Modify mode turns off when the last played track is not among the
						// favorites.
						if(nLastPlayed == trackIdBuffer[0]){
							modifyMode = false;
						}
						
					}
				}
				checkedList.add(false);
			}

			// A -1 placeholder at index 0 shifts the tracks to 1..trackCount. The header starts
			// checked only when every track was a favorite.
			this.trackIdList.add(0, -1);
			if(count == trackCount)
				checkedList.add(0, true);
			else
				checkedList.add(0, false);
			this.setListAdapter(adapter);
		} else {
			// An empty playlist shows a warning naming it and closes the screen.
			trackCount = 0;
			Toast.makeText(
					this,
					String.format(getString(R.string.strWarningNoTracks),
							playlistName), Toast.LENGTH_SHORT).show();
			finish();
		}
		this.setTitle(this.playlistName);
		super.onResume();
	}

}
