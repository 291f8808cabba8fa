package com.pellatia.playerui;

import android.content.DialogInterface;

/**
 * Same exit path as cancelling: it flags exit, stops updateTask if present, and finishes.
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    private PlayerUI ui;
    
	ExitDialogClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		ui.exitState = 1;
		if (ui.updateTask != null) {
			ui.updateTask.progressDialog.dismiss();
			ui.updateTask.cancel(true);
		}
		
		ui.finish();
	}
}
