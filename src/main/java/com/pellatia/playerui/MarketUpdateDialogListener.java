/*
 * Confirming sets exitState to 1 and opens the market details page for ui's own package. It then
 * dismisses and cancels updateTask when present, and finishes ui.
 */
package com.pellatia.playerui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketUpdateDialogListener implements DialogInterface.OnClickListener {
	private PlayerUI ui;
	
	MarketUpdateDialogListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		ui.exitState = 1;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ui.getPackageName()));
		ui.startActivity(intent);
		
		// The null check skips the task cleanup when no updateTask exists.
		if (ui.updateTask != null) {
			ui.updateTask.progressDialog.dismiss();
			ui.updateTask.cancel(true);
		}
		ui.finish();
	}
}
