/*
 * Dialog cancel listener whose onCancel does nothing when the dialog is cancelled.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class IgnoreCancelListener implements DialogInterface.OnCancelListener
{
	IgnoreCancelListener() 
	{
	}
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
	}
}
