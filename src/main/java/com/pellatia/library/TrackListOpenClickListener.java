/*
 * Handles the play action. It builds resultIntent aimed at the player class chosen from the shared
 * preferences and playListId, and fills in the playlist id and name, the pressed row's title,
 * CallFromNotification 0 and IndexNo. It then returns the intent with result code 999 and finishes
 * TrackListUI.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class TrackListOpenClickListener implements View.OnClickListener
{
	private TrackListUI trackListUi;
	
	TrackListOpenClickListener(TrackListUI trackListUi)
	{
		this.trackListUi = trackListUi;
	}
	
	public final void onClick(View view) 
	{
		CTrackInfo.trace();
		TrackListUI.resultIntent = new Intent();
		// The package comes from the strPackageName resource; the class name depends on both the
		// preferences and playListId.
		TrackListUI.resultIntent.setClassName(trackListUi.getString(R.string.strPackageName), CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(trackListUi), TrackListUI.playListId));
		TrackListUI.resultIntent.putExtra("PlayListId", TrackListUI.playListId);
		TrackListUI.resultIntent.putExtra("PlayListName", TrackListUI.playListName);
		// The title comes from the long-pressed row's holder, stored in pressedView.
		CharSequence text = ((TrackViewHolder2)trackListUi.pressedView.getTag()).titleView.getText();
		TrackListUI.resultIntent.putExtra("TrackTitle", text);
		TrackListUI.resultIntent.putExtra("CallFromNotification", 0);
		// With a nonzero sort order, IndexNo is mirrored: with 10 tracks, row 0 sends 9. Unlike
		// the other actions, lastIndex itself is left unchanged here.
		if (trackListUi.menu.loadSortOrder() == 0)
		{
			TrackListUI.resultIntent.putExtra("IndexNo", trackListUi.lastIndex);
		}
		else
		{
			TrackListUI.resultIntent.putExtra("IndexNo", TrackListUI.trackCount - trackListUi.lastIndex - 1);
		}
		trackListUi.setResult(999, TrackListUI.resultIntent);
		trackListUi.finish();
	}
}
