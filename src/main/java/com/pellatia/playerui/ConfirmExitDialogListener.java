package com.pellatia.playerui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class ConfirmExitDialogListener implements DialogInterface.OnClickListener {
	private Context context;
	private PlayerUI ui;
	
	ConfirmExitDialogListener(PlayerUI ui, Context context) {
		this.ui = ui;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Sets unlocked, shuts down playback, then finishes the context activity. context must be
		// an Activity or the cast throws.
		PlayerUI.unlocked = true;
		ui.shutdownPlayback(1);
		
		((Activity)context).finish();
	}
}
