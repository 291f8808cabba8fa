package com.pellatia.utils;

import android.content.DialogInterface;

/**
 * Cancelling the confirmation starts no rescan and undoes nothing.
 */
final class RescanCancelListener implements DialogInterface.OnCancelListener 
{
	RescanCancelListener() 
	{	
	}
	@Override
	public final void onCancel(DialogInterface dialog) 
	{	
	}
}
