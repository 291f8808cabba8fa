package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.GridView;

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

/**
 * Grid view of the audio sub lists of a playlist.
 */

public class Audio extends Activity implements StatusCallback,
		ResultCallback {
	private AudioSortTask loadTask;
	CCommandFramework commandFramework;
	static Bitmap headerBitmap;

	BrowseState menu;
	GridView gridView;
	private SharedPreferences prefs;

	/**
	 * The Playlist ID for which this grid view is invoked.
	 */
	int playListId;
	String playListName;
	int playListIndex;
	int childPosition;
	int selectedPosition;
	ActionPopup actionPopup;

	/**
	 * Builds a custom playlist from the tracks of the given entry and opens
	 * it in the track list.
	 */
	void openTrackList(String title, int index) {
		String fullName = playListName + " - " + title;
		// Removes the last "(...)" group, so "Artists - Abba (12)" becomes "Artists - Abba ". The
		// name must contain "(" and a later ")", or substring throws.
		String listName = fullName.replace(fullName.substring(
				fullName.lastIndexOf("("), fullName.lastIndexOf(")") + 1), "");
		// A count of 0 still passes and yields empty arrays.
		int count = commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
				playListId, playListName, index, 1);
		if (count >= 0) {
			int[] trackIds = new int[count];
			int[] trackExtras = new int[count];
			int found = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, index, 1, count, 0, trackIds,
					trackExtras);
			// The temporary list lives under playListId + 14. The same id goes to the next screen
			// and is removed again in onActivityResult.
			commandFramework.Pellatia_Command_CreateCustomPlayList(
					playListId + 14, listName, trackIds, found, 0);
			Intent intent = new Intent();
			intent.setClassName(getString(R.string.strPackageName),
					"com.pellatia.library.TrackListUI");
			intent.putExtra("PlayListId", playListId + 14);
			intent.putExtra("PlayListName", listName);
			intent.putExtra("TrackListTitle", title);
			// Request code 9999 is what onActivityResult matches to handle this screen's result.
			startActivityForResult(intent, 9999);
		}
	}

	/**
	 * Hands the tracks of the given entry to the browse state.
	 */
	void selectTracks(int index) {
		int count = commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
				playListId, playListName, index, 1);
		if (count >= 0) {
			int[] trackIds = new int[count];
			int[] trackExtras = new int[count];
			int found = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, index, 1, count, 0, trackIds,
					trackExtras);
			// found is the number of valid entries in trackIds, which may be less than count.
			menu.setIds(trackIds, found);
			menu.showAddToFavDialog();
		}
	}

	/**
	 * Builds a custom playlist from the tracks of the given entry and returns
	 * it to the player.
	 */
	void playTracks(String title, int index) {
		String listName = playListName + " (" + title;
		int count = commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
				playListId, playListName, index, 1);
		if (count > 0) {
			int[] trackIds = new int[count];
			int[] trackExtras = new int[count];
			int found = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, index, 1, count, 0, trackIds,
					trackExtras);
			commandFramework.Pellatia_Command_CreateCustomPlayList(
					playListId + 14, listName, trackIds, found, 0);
			Intent intent = new Intent();
			intent.setClassName(getString(R.string.strPackageName),
					CTrackInfo.getPlayerClassName(
							PreferenceManager.getDefaultSharedPreferences(this),
							playListId));
			intent.putExtra("PlayListId", playListId + 14);
			intent.putExtra("PlayListName", listName);
			intent.putExtra("CallFromNotification", 0);
			// Start from the first or from the last track.
			if (menu.loadSortOrder() == 0) {
				intent.putExtra("TrackTitle", commandFramework
						.Pellatia_Command_GetTrackInfo(trackIds[0], 3, (String) null));
				intent.putExtra("IndexNo", 0);
			} else {
				intent.putExtra("TrackTitle", commandFramework
						.Pellatia_Command_GetTrackInfo(trackIds[found - 1], 3,
								(String) null));
				intent.putExtra("IndexNo", found - 1);
			}
			// Result 999 hands the built playlist to the caller, the same code this class forwards
			// for request 9999. A launcher tab has no caller to start the player, so it starts it.
			if (getParent() != null) {
				actionPopup.popupWindow.dismiss();
				startActivity(intent);
				return;
			}
			setResult(999, intent);
			finish();
		}
	}

	@Override
	public final void onResult(CommandEvent evt) {
		int cmd = evt.getCommandId();
		switch (cmd) {
		case 20: {
			Intent intent = new Intent();
			// Command 20 leaves the grid: the caller gets the player intent with result 1007, and
			// "LIST" is stored as the custom view. A launcher tab has no caller, so it opens the
			// list view of its albums itself and stays open.
			intent.setClassName(Audio.this.getString(R.string.strPackageName),
					CTrackInfo.getPlayerClassName(
							PreferenceManager.getDefaultSharedPreferences(this),
							playListId));

			intent.putExtra("PlayListId", playListId);
			intent.putExtra("PlayListName", playListName);
			setResult(1007, intent);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("CustomView", "LIST");
			// commit writes synchronously, so the preference is saved before finish.
			editor.commit();
			if (getParent() != null) {
				intent.setClassName(getString(R.string.strPackageName),
						"com.pellatia.library.AudioArtistUI");
				intent.putExtra("PlayListId", 2);
				intent.putExtra("PlayListName", getResources().getStringArray(R.array.strarrSubList)[2]);
				startActivityForResult(intent, 9999);
				break;
			}
			finish();
			break;
		}
		default: {
			menu.handleAction(cmd);
			break;
		}
		}
	}

	/**
	 * Implements the call back of StatusCallback to update the UI on status
	 * changes.
	 * */
	@Override
	public final void onStatus(final String status, int code) {
		// Code 41 clears the timer preference and returns 1006, which closes each activity up the
		// chain.
		if (code == 41) {
			// Undo the sleep timer.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();

			setResult(1006, getIntent());
			finish();
		} else {
			if (code == 5) {
				int idx = menu.addToFavorites(status);
				menu.showAddFavResult(status, idx);
			}

			boolean playbackOn = AudioService.isPlaybackOn(prefs);
			// && binds tighter than ||, so the last view is restored for code 2 with playback off,
			// or for any code 40.
			if (code == 2
					&& !playbackOn
					|| code == 40) {
				LastPlayedPrefs.restoreLastPlayedView(this);
			} else if (code == 3) {
				CTrackInfo.openStreamingUrl(this, prefs, status);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// 1006 is passed on unchanged so every activity in the stack closes, and the temporary
		// list is removed on the way.
		if (resultCode == 1006) {
			setResult(1006, new Intent());
			commandFramework.Pellatia_Command_RemoveCustomPlayList(
					playListId + 14, playListName);
			finish();
		} else {
			CTrackInfo.trace();

			if (requestCode == 9999) {
				if (resultCode == 999) {
					this.setResult(resultCode, data);
					// Only a pick from this grid's own track list sets the group list and
					// position here; the tab's list view (command 20) has set those of its pick.
					if (data.getIntExtra("PlayListId", 0) == playListId + 14) {
						AudioArtistUI.loadPlayList(playListId, this.playListName);
						AudioArtistUI.setPosition(playListIndex, 0);
					}
					// A launcher tab starts the player itself and stays open.
					if (getParent() != null)
						startActivity(data);
					else
						this.finish();
				} else if (resultCode == 0 || resultCode == -555 || resultCode == -99) {
					loadTask = new AudioSortTask(this);
					loadTask.execute(this);
					commandFramework.Pellatia_Command_RemoveCustomPlayList(
							playListId + 14, playListName);
				}
			}

			CTrackInfo.trace();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation = display.getOrientation();

		CTrackInfo.trace();
		// The 90 and 270 degree rotations are landscape; landscape gets 3 columns and portrait
		// gets 2.
		if (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_90)
			gridView.setNumColumns(3);
		else
			gridView.setNumColumns(2);

		if (menu != null)
			menu.hideMenu();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BrowseState.applyOrientation(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		menu = new BrowseState(1, this);
		menu.setStatusCallback(this);
		menu.setInflater(getLayoutInflater());
		menu.setResultCallback(this);
		menu.setHideOnClick();
		menu.setColumnsPortrait(1);
		menu.setColumnsLandscape(1);
		menu.buildListViewMenu();

		setContentView(R.layout.audio_grid);

		// Leave the activity if the engine is not running. As a launcher tab it opens only after
		// the loader, and the engine starts with the service just after.
		if (!AudioService.isEngineStarted() && getParent() == null) {
			CTrackInfo.trace();
			// finish does not return, so the rest of onCreate still runs.
			finish();
		}

		PreferencesUI.applyTheme(this);

		CTrackInfo.trace();
		commandFramework = AudioService.initFramework(this);

		Intent callingIntent = this.getIntent();
		playListId = callingIntent.getIntExtra("PlayListId", 0);
		playListName = callingIntent.getStringExtra("PlayListName");

		// Only ids 2 and 3 set a header; because the field is static, other ids keep the bitmap of
		// an earlier instance.
		if (playListId == 2)
			headerBitmap = CTrackInfo.getDefaultThumbnail(this, 2);
		else if (playListId == 3)
			headerBitmap = CTrackInfo.getDefaultThumbnail(this, 3);

		gridView = (GridView) this.findViewById(R.id.audio_grid);
		gridView.setOnItemClickListener(new AudioItemClickListener(this));

		// setup quick actions - dialog for audio
		QuickAction addToFav = new QuickAction();
		addToFav.setTitle(this.getString(R.string.strQAAddToFav));
		addToFav.setIcon(this.getResources().getDrawable(R.drawable.omenu_addfav));
		addToFav.setOnClickListener(new AudioPlayClickListener(this));

		// setup quick action for playing all tracks
		QuickAction playlist = new QuickAction();
		playlist.setTitle(this.getString(R.string.strQAPlayAll));
		playlist.setIcon(this.getResources()
				.getDrawable(R.drawable.now_playing_qm));
		playlist.setOnClickListener(new AudioActionClickListener(this));

		gridView.setOnItemLongClickListener(new AudioItemLongClickListener(
				this, addToFav, playlist));
		// playListId indexes strarrSubList, so it must be within that array's length.
		this.setTitle(this.getResources().getStringArray(R.array.strarrSubList)[playListId]);

		loadTask = new AudioSortTask(this);
		loadTask.execute(this);
		// We can show hints as we are done with the initialization of the UI.
		QuickAction.showHints(prefs, this);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		CTrackInfo.trace();
		boolean retValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			menu.toggleMenu(findViewById(R.id.audio_gridlayout));
			break;
		case KeyEvent.KEYCODE_BACK:
			// An open menu takes the back key and closes the menu only.
			if (menu.isMenuShown()) {
				menu.hideMenu();
				return true;
			}
			// Falls through to default so the superclass still handles back after the result is
			// set.
			setResult(0);
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}

		return retValue;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		menu.onItemSelected(item);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		BrowseState.applyOrientation(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation = display.getOrientation();
		CTrackInfo.trace();

		// The column count is chosen again because the rotation may have changed while paused.
		if (orientation == Surface.ROTATION_270 || orientation == Surface.ROTATION_90) {
			gridView.setNumColumns(3);
			CTrackInfo.trace();
		} else {
			gridView.setNumColumns(2);
			CTrackInfo.trace();
		}

		PreferencesUI.applyTheme(this);
		LastPlayedPrefs.bindResumeButton(this, R.id.audio_resume_bar);
		LastPlayedPrefs.restoreLastPlayedView(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
