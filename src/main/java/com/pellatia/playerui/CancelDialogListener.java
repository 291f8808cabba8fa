/*
 * Cancelling the dialog sets exitState to 1, dismisses the progress dialog and cancels updateTask
 * when one exists, then finishes ui.
 */
package com.pellatia.playerui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	private PlayerUI ui;
	
	CancelDialogListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onCancel(DialogInterface dialog) {
		ui.exitState = 1;
		
		if (ui.updateTask != null) {
			ui.updateTask.progressDialog.dismiss();
			ui.updateTask.cancel(true);
		}
		
		ui.finish();
	}
}
