/*
 * Handles a click on the resume control. When a last-played record exists, it builds an Intent for
 * the player class chosen from the saved playlist ID, adds the saved playlist name and index, sets
 * it as the activity result with code 999, and finishes the activity. With no record it only
 * traces. The stored Context must be an Activity.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellatia.ap.lite.R;

final class ResumeClickListener implements View.OnClickListener {
	
	private Context context;
	
	ResumeClickListener(Context context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(View view) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		if (!LastPlayedPrefs.hasLastPlayed(prefs)) {
			CTrackInfo.trace();
		} else {
			CTrackInfo.trace();

			Intent resumeIntent = new Intent();
			int nPlayListId =
					LastPlayedPrefs.getIntPref("PlayListId", prefs);

			String strPackageName = this.context.getString(R.string.strPackageName);
			String strClassName = CTrackInfo.getPlayerClassName(prefs, nPlayListId);
			resumeIntent.setClassName(strPackageName, strClassName);
			resumeIntent.putExtra("PlayListId", nPlayListId);
			resumeIntent.putExtra("PlayListName",
					LastPlayedPrefs.getStringPref("PlayListName", prefs));
			resumeIntent.putExtra("IndexNo",
					LastPlayedPrefs.getIntPref("IndexNo", prefs));
			// Marks this launch with the value 2 under "CallFromNotification"; whatever receives
			// the result reads this flag.
			resumeIntent.putExtra("CallFromNotification", 2);

			// set the result and close the activity
			((Activity)(this.context)).setResult(999, resumeIntent);
			((Activity)(this.context)).finish();
		}
	}
}
