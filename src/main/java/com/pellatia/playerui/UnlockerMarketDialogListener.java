/*
 * Confirming sets unlocked, opens the market page for ui's package name plus Unlocker and shuts
 * down playback. It then finishes the context activity instead of ui, so context must be an
 * Activity or the cast throws.
 */
package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UnlockerMarketDialogListener implements DialogInterface.OnClickListener {
	private Context context;
	private PlayerUI ui;
	
	UnlockerMarketDialogListener(PlayerUI ui, Context context) {
		this.ui = ui;
		this.context = context;
	}

	public final void onClick(DialogInterface dialog, int which) {
		PlayerUI.unlocked = true;
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.ui.getPackageName() + "Unlocker"));
		this.ui.startActivity(intent);
		ui.shutdownPlayback(1);
		((Activity)context).finish();
	}
}
