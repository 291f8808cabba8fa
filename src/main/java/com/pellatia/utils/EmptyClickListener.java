/*
 * Dialog button listener whose onClick does nothing, for buttons that need no action.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener 
{
	EmptyClickListener() 
	{
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
	}
}
