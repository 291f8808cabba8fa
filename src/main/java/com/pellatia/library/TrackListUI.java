/*
 * List screen for the tracks of one playlist, chosen by the "PlayListName" and "PlayListId" intent
 * extras. onResume asks the framework for the track count and then fetches the ids one at a time
 * into trackIds. refreshList copies them into displayedTrackIds in the saved sort order and
 * reattaches the adapter. Tapping a row returns result 999 with an intent naming the player class
 * and the track's index in framework order. Status callbacks from the BrowseState menu drive
 * reloads, resorting, favorites and a timer-driven exit with code 1006.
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

public class TrackListUI extends ListActivity implements StatusCallback, ResultCallback
{
	public static String playListName;
	public static int playListId;
	public static Bitmap albumArt;
	public static CTrackInfo trackInfo;
	/**
	 * Track ids in framework order: entry i comes from list index i, and -1 marks an index whose
	 * lookup failed.
	 */
	private static ArrayList<Integer> trackIds = new ArrayList<Integer>();
	/**
	 * The ids as displayed, rebuilt from trackIds by refreshList; package-visible and static.
	 */
	static ArrayList<Integer> displayedTrackIds = new ArrayList<Integer>();
	
	private static TrackListAdapter2 adapter;
	
	/**
	 * Count from the latest framework query; it also maps reversed positions back to framework
	 * indexes.
	 */
	static int trackCount;

	View pressedView;
	/**
	 * Holds the launching intent after onResume and is replaced by each row click; it is returned
	 * with code 1006 when the timer status ends the screen.
	 */
	static Intent resultIntent;
	static CCommandFramework commandFramework;

	private SharedPreferences prefs;
	int lastIndex;
	ActionPopup actionPopup;
	
	BrowseState menu;

	private void refreshList()
	{
		// Order 0 keeps framework order and 1 reverses it; any other value leaves the displayed
		// list empty.
		int order = menu.loadSortOrder();
		displayedTrackIds.clear();
		if (order == 0)
		{
			displayedTrackIds.addAll(trackIds);
		}
		else if (order == 1)
		{
			// order 1 lists the tracks in reverse
			for (int i = trackIds.size() - 1; i >= 0; i--)
			{
				displayedTrackIds.add(trackIds.get(i));
			}
		}
		
		ListView lv = (ListView) findViewById(android.R.id.list);
		// Setting the adapter again makes the ListView reload its rows from the rebuilt list.
		lv.setAdapter(adapter);
	}

	// Hook for Result callback
	@Override
	public final void onResult(CommandEvent event)
	{
		// Menu selections are handed back to BrowseState by command id.
		menu.handleAction(event.getCommandId());
	}
	
	// Hook for Status callback
	@Override
	public final void onStatus(String textStatus, int intStatus)
	{
		CTrackInfo.trace();
		// Status 41 clears the timer preference and finishes with 1006, so the parent screen can
		// unwind as well.
		if (intStatus == 41)
		{
			CTrackInfo.trace();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();
			setResult(1006, resultIntent);
			finish();
			
		}
		else
		{
			if (intStatus == 0)
			{
				refreshList();
			}
			else if (intStatus == 2)
			{
				int[] browseInfo = new int[1];
				// Status 2 reloads the ids from the framework the same way onResume does.
				trackCount = commandFramework.Pellatia_Command_GetTrackCount(playListId, playListName);
				
				// finish does not return, so with no tracks the loop below runs zero times and an
				// empty list is shown while the activity closes.
				if (trackCount <= 0)
				{
					CTrackInfo.trace();
					String message = String.format(getString(R.string.strWarningNoTracks), playListName);
					Toast.makeText(TrackListUI.this, message, Toast.LENGTH_SHORT)
						.show();

					setResult(-999);
					finish();
				}
				
				trackIds.clear();
				int[] trackIdArr = new int[1];
				for (int i = 0; i < trackCount; i++)
				{
					// Each call asks for one entry (index i, count 1); the id comes back in
					// trackIdArr[0], and a negative status records -1 so positions stay aligned.
					int status = commandFramework.Pellatia_Command_GetTrackList(playListId, playListName, i, 1 ,trackIdArr, browseInfo);
					if (status >= 0)
					{
						trackIds.add(trackIdArr[0]);
					}
					else
					{
						trackIds.add(-1);
					}
				}
				refreshList();
			}
			else if (intStatus == 3)
			{
				CTrackInfo.openStreamingUrl(this, prefs, textStatus);
			}
			else if (intStatus == 5)
			{
				menu.showAddFavResult(textStatus, menu.addToFavorites(textStatus));
			}
			
			
			boolean playbackOn = AudioService.isPlaybackOn(prefs);
			// && binds tighter than ||, so this is (status 2 with playback off) or status 40; for
			// example, status 2 with playback on skips the restore.
			if (intStatus == 2 && !playbackOn || intStatus == 40)
			{
				LastPlayedPrefs.restoreLastPlayedView(TrackListUI.this);
			}
		}
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CTrackInfo.trace();
		// A 1006 result from a child screen is passed up with a fresh Intent and this screen
		// closes, unwinding the stack.
		if (resultCode == 1006)
		{
			CTrackInfo.trace();
			setResult(1006, new Intent());
			finish();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		menu.hideMenu();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BrowseState.applyOrientation(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// finish here does not stop onCreate; the rest of setup still runs.
		if (!AudioService.isEngineStarted())
		{
			CTrackInfo.trace();
			finish();
		}
		
		// BrowseState is set up with callbacks into this activity, a 5-column grid in both
		// orientations, and the sort menu.
		menu = new BrowseState(1, this);
		menu.setStatusCallback(this);
		menu.setInflater(getLayoutInflater());
		menu.setResultCallback(this);
		menu.setHideOnClick();
		menu.setColumnsPortrait(5);
		menu.setColumnsLandscape(5);
		menu.buildSortMenu();
		
		// Stored in the static field that onResume and onStatus use for every track query.
		commandFramework = AudioService.initFramework(this);

		trackInfo = new CTrackInfo();

		setContentView(R.layout.generic_list);

		QuickAction addToFavAction = new QuickAction();
		addToFavAction.setTitle(getString(R.string.strQAAddToFav));
		addToFavAction.setIcon(getResources().getDrawable(R.drawable.omenu_addfav));
		addToFavAction.setOnClickListener(new TrackListOkClickListener(this));
		
		QuickAction playAction = new QuickAction();
		playAction.setTitle(getString(R.string.strQAPlay));
		playAction.setIcon(getResources().getDrawable(R.drawable.now_playing_qm));
		playAction.setOnClickListener(new TrackListOpenClickListener(this));
		
		QuickAction detailsAction = new QuickAction();
		detailsAction.setTitle(getString(R.string.menuTrackDetails));
		detailsAction.setIcon(getResources().getDrawable(R.drawable.omenu_trackinfo));
		detailsAction.setOnClickListener(new TrackContextClickListener(this));
		
		// A long press offers three quick actions: add to favorites, play, and track details.
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemLongClickListener(
				new TrackLongClickListener(
						this, 
						addToFavAction,
						playAction,
						detailsAction));

		QuickAction.showHints(prefs, this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu toggles the popup; Back closes an open popup instead of leaving the screen; other
		// keys go to the default handling.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			menu.toggleMenu(findViewById(android.R.id.list));
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShown())
		{
			menu.hideMenu();
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		CTrackInfo.trace();
		resultIntent = new Intent();
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(TrackListUI.this);
		String className = CTrackInfo.getPlayerClassName(sharedPrefs, playListId);
		
		resultIntent.setClassName(getString(R.string.strPackageName), className);
		resultIntent.putExtra("PlayListId", playListId);
		resultIntent.putExtra("PlayListName", playListName);
		
		// The row's tag must be a TrackViewHolder2; its title text is passed to the player.
		TrackViewHolder2 holder = (TrackViewHolder2) v.getTag();
		resultIntent.putExtra("TrackTitle", holder.titleView.getText());

		resultIntent.putExtra("CallFromNotification", 0);

		// IndexNo maps the tapped row back to framework order: with order 0 it is the position,
		// otherwise trackCount - position - 1 (10 tracks, row 2 gives 7).
		int order = menu.loadSortOrder();
		if (order == 0)
		{
			resultIntent.putExtra("IndexNo", position);
		}
		else
		{
			resultIntent.putExtra("IndexNo", trackCount - position - 1);
		}
		setResult(999, resultIntent);
		finish();
	}

	protected void onPause()
	{
		// The popup is hidden before the activity pauses.
		if (menu.isMenuShown())
		{
			menu.hideMenu();	
		}
		super.onPause();
	}

	protected void onResume()
	{
		BrowseState.applyOrientation(this);
		PreferencesUI.applyTheme(this);

		Intent intent = getIntent();
		// The launching intent doubles as the result intent until a row click replaces it.
		resultIntent = intent;

		playListName = intent.getStringExtra("PlayListName");
		// A missing id becomes Integer.MIN_VALUE.
		playListId = intent.getIntExtra("PlayListId", Integer.MIN_VALUE);
		
		CTrackInfo.trace();
		
		trackCount = commandFramework
		.Pellatia_Command_GetTrackCount(playListId, playListName);
		
		// An empty list shows a warning and finishes with -555, except for playlist id 8, which
		// stays open.
		if (trackCount <= 0)
		{
			CTrackInfo.trace();
			String message = String.format(getString(R.string.strWarningNoTracks), playListName);
			Toast.makeText(TrackListUI.this, message, Toast.LENGTH_SHORT)
				.show();
			
			if (playListId != 8)
			{
				CTrackInfo.trace();
	
				setResult(-555);
				finish();
			}
		}

		// Without a "TrackListTitle" extra, the title is the name plus the count, with strSong for
		// 0 or 1 tracks and strSongs otherwise, e.g. "Name (3 …)".
		String displayName = intent.getStringExtra("TrackListTitle");
		if (displayName == null)
		{
			if (trackCount == 0 || trackCount == 1)
			{
				displayName = playListName + " (" + trackCount + " " + getResources().getString(R.string.strSong) + ")";
			}
			else
			{
				displayName = playListName + " (" + trackCount + " " + getResources().getString(R.string.strSongs) + ")";
			}
		}
		setTitle(displayName);

		CTrackInfo.trace();
		
		int[] browseInfo = new int[1];
		albumArt = CTrackInfo.getDefaultThumbnail(this, playListId);

		// Same one-at-a-time id fetch as status 2 in onStatus.
		trackIds.clear();
		int[] trackIdArr = new int[1];
		for (int i = 0; i < trackCount; i++)
		{
			int status = commandFramework.Pellatia_Command_GetTrackList(playListId, playListName, i, 1 ,trackIdArr, browseInfo);
			if (status >= 0)
			{
				trackIds.add(trackIdArr[0]);
			}
			else
			{
				trackIds.add(-1);
			}
		}
		
		LastPlayedPrefs.bindResumeButton(this, R.id.tracklist_resume_bar);
		LastPlayedPrefs.restoreLastPlayedView(TrackListUI.this);
		// A new adapter is made on every resume before refreshList attaches it.
		adapter = new TrackListAdapter2(this);
		refreshList();
		
	      // The list plays the flyin animation on every resume.
	      Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flyin);
	      View v = this.findViewById (android.R.id.list);
	      v.setAnimation( anim);
	      anim.start(); 
	      
		super.onResume();
		
	}

	protected void onStop()
	{
		super.onStop();
	}
}
