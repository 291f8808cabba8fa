/*
 * Yes button of the full-rescan warning. It sets pendingStart, then starts RescanTask and a
 * RescanThread in mode 1, the same steps RescanChoiceListener takes for other positions.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.pellatia.library.AudioService;

final class RescanConfirmListener implements DialogInterface.OnClickListener 
{
	RescanConfirmListener(RescanChoiceListener listener) 
	{ 
		owner = listener; 
		
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		AudioService.pendingStart = true;
		new RescanTask(owner.owner, (byte) 0).execute(new Context[]{owner.owner.context});
		new RescanThread(owner, "rescan", 1).start();
	}
	
	private RescanChoiceListener owner;
}
