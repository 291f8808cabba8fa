/*
 * Confirming sets unlocked and opens the market page for ui's package name with Unlocker appended,
 * so x.y becomes x.yUnlocker. It then shuts down playback with 1 and finishes ui.
 */
package com.pellatia.playerui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UnlockerFinishDialogListener implements DialogInterface.OnClickListener {
	private Context context;
	private PlayerUI ui;
	
	UnlockerFinishDialogListener(PlayerUI ui, Context context) {
		this.ui = ui;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		PlayerUI.unlocked = true;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ui.getPackageName() + "Unlocker"));
		ui.startActivity(intent);
		ui.shutdownPlayback(1);
		ui.finish();
	}
}
