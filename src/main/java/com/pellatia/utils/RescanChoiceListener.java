/*
 * Handles the choice made in the rescan dialog. Position 1 shows a Yes/No warning, and only its
 * Yes button starts the rescan, through RescanConfirmListener in mode 1. Any other position starts
 * the rescan at once, using the position as the mode. RescanThread and RescanConfirmListener reach
 * the shared BrowseState through owner.
 */
package com.pellatia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;

final class RescanChoiceListener implements DialogInterface.OnClickListener 
{
	RescanChoiceListener(BrowseState state) 
	{
		this.owner = state;
	}

	@Override
	public final void onClick(DialogInterface dialog, int position) 
	{
		AlertDialog.Builder confirm;

        CTrackInfo.trace();
        
		if (position == 1)
		{
			confirm = new AlertDialog.Builder(owner.context);
			confirm.setTitle(owner.context.getString(R.string.strWarningFullRescanTitle));
			confirm.setMessage(owner.context.getString(R.string.strWarningFullRescan));
			confirm.setPositiveButton(owner.context.getString(R.string.strBtnText_Yes), new RescanConfirmListener(this));
			confirm.setNegativeButton(owner.context.getString(R.string.strBtnText_No), new RescanNoListener());
			confirm.setOnCancelListener(new RescanCancelListener());
			confirm.setIcon(R.drawable.icon);
			confirm.create().show();
		}
		else
		{
			// The task and the thread start together; the thread reports back through the owner's
			// handler. The service refuses play toggles until the rescan ends.
			AudioService.pendingStart = true;
			new RescanTask(owner, (byte) 0).execute(new Context[]{owner.context});
			new RescanThread(this, "rescan", position).start();
		}
		// The choice dialog is dismissed in both branches. For position 1 the warning is a
		// separate dialog, so it stays shown.
		dialog.dismiss();
	}

	/**
	 * Package-visible, so that RescanConfirmListener and RescanThread can reach the BrowseState as
	 * owner.owner.
	 */
	final BrowseState owner;
}
