package com.pellatia.library;

import android.app.KeyguardManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;

/**
 * Top-level library menu. The database and media paths are set before Pellatia_Command_Init.
 */
public class LibraryUI extends ListActivity {
	
	public static int[] positions;
	public static int menuLevel; 
	private static LibraryMenuAdapter adapter;
	private  static Intent launchIntent;
	
	private KeyguardManager.KeyguardLock keyguardLock;
	private KeyguardManager keyguardManager;
	
	/** 
	 * Controls the access to the commands.
	 */
	private CCommandFramework commandFramework;
	
	/**
	 * Records whether input was restricted at creation. The keyguard is disabled in every case, and
	 * onDestroy re-enables it in every case.
	 */
	private boolean keyguardRestricted = false;
	
	/**
	 * Names of the playlists to be shown as the sub menu.
	 */
	public static String[] playlistNames;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("PellatiaPlayer");
		
		if (keyguardManager.inKeyguardRestrictedInputMode()) {			
			CTrackInfo.trace();
			keyguardRestricted = true;				
		} else {
			CTrackInfo.trace();
			keyguardRestricted = false;
		}
		
		keyguardLock.disableKeyguard();
		
		String databasePath = getFilesDir().getAbsolutePath();
		String mediaPath  =  Environment.getExternalStorageDirectory().getAbsolutePath();
		
		commandFramework = new CCommandFramework();			
		commandFramework.Pellatia_Command_SetDatabasePath(databasePath);
		commandFramework.Pellatia_Command_SetMediaPath(mediaPath);			
		commandFramework.Pellatia_Command_Init();
				
		// Holds the selected row for each of three menu levels. menuLevel is the current
		// level, and level 0 starts from the "Position" extra, defaulting to 0.
		positions = new int[3];
		menuLevel = 0;
		positions[menuLevel] = 0;		
		positions[1] = 0;
		positions[2] = 0;
		
		launchIntent = getIntent();
		positions[menuLevel] = launchIntent.getIntExtra("Position", 0);
		
		adapter = new LibraryMenuAdapter(this);
		adapter.navigate(positions[menuLevel], 1);
		setListAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		keyguardLock.reenableKeyguard();
	}

	@Override
	public boolean onKeyDown(final int keyCode, 
			final KeyEvent event) {
		// Back key releases the selection and enables the user navigate to
		// the parent menu
		int previous = menuLevel;
		
		// At any level but 0, Back or Del moves up and always consumes the key. At level 0 the key
		// goes to super.
		if (menuLevel != 0 && (keyCode == KeyEvent.KEYCODE_BACK 
				|| keyCode == KeyEvent.KEYCODE_DEL)) {
			adapter.navigate(0, -1);
			if (previous != 0) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onListItemClick(final ListView l,
			final View v, final int position, final long id) {		
		// A true result opens TrackListUI. Otherwise the list scrolls back to the current level's
		// stored row.
		if (adapter.navigate(position, 1)) {
			launchIntent = new Intent();
			// With 4 sub-list entries, positions[0] = 2 and positions[1] = 1, the id is 2 * 4 + 1
			// = 9.
			int playlistId = positions[0] * getResources().getStringArray( 
					R.array.strarrSubList).length + positions[1];
			launchIntent.setClassName(getString(R.string.strPackageName), "com.pellatia.library.TrackListUI");
			launchIntent.putExtra("PlayListId", playlistId);
			launchIntent.putExtra("PlayListName", playlistNames[positions[1]]);
			startActivityForResult(launchIntent, 9999);
		} else {
			setSelection(positions[menuLevel]);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A track picked in the list comes back with the player's intent, which is started here.
		if (requestCode == 9999 && resultCode == 999)
			startActivity(data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		PreferencesUI.applyTheme(this);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
