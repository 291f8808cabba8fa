/*
 * Dialog cancel listener that closes the dialog and then sends the activity a back key down event
 * followed by an up event, as if back were pressed.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyCancelListener implements DialogInterface.OnCancelListener 
{
	/**
	 * context must be an Activity, because onCancel casts it.
	 */
	BackKeyCancelListener(Context context) 
	{
		this.context = context;
	}
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		dialog.dismiss();
		
		//simulate a back key press on the activity
		((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((Activity) context).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	private Context context;
}
