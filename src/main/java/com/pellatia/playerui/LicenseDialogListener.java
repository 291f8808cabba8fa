package com.pellatia.playerui;

import android.content.DialogInterface;

final class LicenseDialogListener implements DialogInterface.OnClickListener {
	private PlayerUI ui;
	
	LicenseDialogListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Accepting sets unlocked before the player is initialised.
		PlayerUI.unlocked = true;
		ui.initPlayer();
	}
}
