/*
 * Applies the sort order picked in a dialog. The item index becomes the owner's sortOrder, is
 * saved under prefKeySortOrder, and is sent to the framework returned by
 * AudioService.initFramework.
 */
package com.pellatia.utils;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pellatia.library.AudioService;

final class SortOrderListener implements DialogInterface.OnClickListener 
{
	SortOrderListener(BrowseState state) 
	{
		this.owner = state;
	}
	@Override
	public final void onClick(DialogInterface dialog, int selectedItem) 
	{
		owner.sortOrder = selectedItem;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
		editor.putInt("prefKeySortOrder", owner.sortOrder);
		editor.commit();
		AudioService.initFramework(owner.context).Pellatia_Command_SetSortOrder(owner.sortOrder);
		// Status 0 with an empty string is reported after the order is stored. Nothing is reported
		// when no callback is set.
		if (owner.statusCallback != null)
		{
			owner.statusCallback.onStatus("", 0);
		}
		dialog.dismiss();
	}
	
	private BrowseState owner;
}
