/*
 * Dialog button listener that passes the preferences given at construction to
 * QuickAction.resetPreferences and does nothing else.
 */
package com.pellatia.utils;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ResetPrefsClickListener implements DialogInterface.OnClickListener 
{
	ResetPrefsClickListener(SharedPreferences prefs) 
	{
		this.prefs = prefs;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		QuickAction.resetPreferences(prefs);
	}
	
	private SharedPreferences prefs;
}
