package com.pellatia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog button handler that opens this app's package page, then resets the given preferences.
 */
final class ClearDataClickListener implements DialogInterface.OnClickListener 
{
	ClearDataClickListener(Context context, SharedPreferences preferences) 
	{
		this.context = context;
		this.preferences = preferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		BrowseState.openMarket(context, context.getPackageName());
		QuickAction.resetPreferences(preferences);
	}
	
	private Context 	     context;
	private SharedPreferences preferences;
}
