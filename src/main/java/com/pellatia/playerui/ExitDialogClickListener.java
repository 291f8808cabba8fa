package com.pellatia.playerui;

import android.content.DialogInterface;

/**
 * Same exit path as cancelling: it flags exit, stops startupTask if present, and finishes.
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    private PlayerUI ui;
    
	ExitDialogClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		ui.exitState = 1;
		if (ui.startupTask != null) {
			ui.startupTask.progressDialog.dismiss();
			ui.startupTask.cancel(true);
		}
		
		ui.finish();
	}
}
