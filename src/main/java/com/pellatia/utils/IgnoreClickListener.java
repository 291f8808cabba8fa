/*
 * Dialog button listener whose onClick ignores the click and takes no action.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener 
{
	IgnoreClickListener() 
	{
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
	}
}
