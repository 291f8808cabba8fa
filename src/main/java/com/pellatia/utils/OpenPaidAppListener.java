/*
 * Dialog button listener that opens the market page for a fixed package name, dismisses the
 * dialog, and finishes the activity; context must be an Activity.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class OpenPaidAppListener implements DialogInterface.OnClickListener 
{
	OpenPaidAppListener(Context context) 
	{
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		Context c = context;
		String product = "com.pellatia.emp";
		
		BrowseState.openMarket (c, product);
		dialog.dismiss();
		((Activity) context).finish();
	}
	
	private Context context;
}
