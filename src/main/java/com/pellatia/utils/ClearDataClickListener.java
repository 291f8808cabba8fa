/*
 * Dialog button listener that opens the market page for this app's own package name and then
 * passes the stored preferences to QuickAction.resetPreferences.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ClearDataClickListener implements DialogInterface.OnClickListener 
{
	ClearDataClickListener(Context context, SharedPreferences prefs) 
	{
		this.context = context;
		this.prefs = prefs;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		BrowseState.openMarket(context, context.getPackageName());
		QuickAction.resetPreferences(prefs);
	}
	
	private Context 	     context;
	private SharedPreferences prefs;
}
