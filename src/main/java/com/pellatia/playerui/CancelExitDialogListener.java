package com.pellatia.playerui;

import android.content.Context;
import android.content.DialogInterface;

final class CancelExitDialogListener implements DialogInterface.OnCancelListener {
	private Context context;
	private PlayerUI ui;
	
	CancelExitDialogListener(PlayerUI ui, Context context) {
		this.ui = ui;
		this.context = context;
	}
	
	/**
	 * Cancelling exits the same way as confirming: unlocked is set, playback shuts down, and ui
	 * finishes.
	 */
	public final void onCancel(DialogInterface dialog) {
		PlayerUI.unlocked = true;
		ui.shutdownPlayback(1);
		ui.finish();
	}
}
