/*
 * Dialog button listener that closes the dialog on any button and then sends the activity a back
 * key down event followed by an up event, as if back were pressed.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnClickListener 
{
	/**
	 * context must be an Activity, because onClick casts it.
	 */
	BackKeyDismissListener(Context context) 
	{
		this.context = context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		dialog.dismiss();
		
		//simulate a back key press on the activity
		((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	private Context context;
}
