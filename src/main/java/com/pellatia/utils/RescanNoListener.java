/*
 * No button of the full-rescan warning; its onClick starts nothing, so no rescan runs.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class RescanNoListener implements DialogInterface.OnClickListener 
{
	RescanNoListener() 
	{	
	}
	@Override
	public final void onClick(DialogInterface dialog, int  whichButton) 
	{	
	}
}
