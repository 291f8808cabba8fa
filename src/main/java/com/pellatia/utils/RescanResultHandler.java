/*
 * Reports a finished rescan when the rescan thread sends its message, using the counts that thread
 * wrote into the owner BrowseState.
 */
package com.pellatia.utils;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;

final class RescanResultHandler extends Handler 
{
	RescanResultHandler(BrowseState owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage (Message msg) {
		String result = "";
		// If any track was added or deleted, this clears the last-played preferences, the folder
		// view state and the artist queue, shows a toast, and sets the result to Changed.
		if (owner.deletedCount != 0 || owner.addedCount != 0) 
		{
			LastPlayedPrefs.clearLastPlayed(PreferenceManager.getDefaultSharedPreferences(owner.context));
			Toast.makeText(owner.context, owner.context.getString(R.string.strRescanResult), 
					Toast.LENGTH_LONG).show();
			result = "Changed";  
			FolderViewUI.resetState();
			AudioArtistUI.clearQueue();

		}
		
		// The rescan has ended, whichever screen started it.
		AudioService.pendingStart = false;
		// Status 2 carries the result: Changed, or an empty string when nothing changed. Nothing
		// is reported when no callback is set.
		if (owner.statusCallback != null)
		{
			owner.statusCallback.onStatus(result, 2);
		}
	}
	
	private BrowseState owner;
}
