/*
 * Confirming the dialog sets the shared unlocked flag and opens a fixed market details page
 * through a VIEW intent. It then shuts down playback with argument 1 and finishes ui.
 */
package com.pellatia.playerui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class EmpMarketDialogListener implements DialogInterface.OnClickListener {
	private Context context;
	private PlayerUI ui;
	
	EmpMarketDialogListener(PlayerUI ui, Context context) {
		this.ui = ui;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		PlayerUI.unlocked = true;
		
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.pellatia.emp"));
		ui.startActivity(intent);
		ui.shutdownPlayback(1);
		ui.finish();
	}
}
