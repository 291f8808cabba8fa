/*
 * Shows the stored message as a short toast over ui each time it runs.
 */
package com.pellatia.playerui;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	private String message;
	private PlayerUI ui;
	
	ToastRunnable(PlayerUI ui, String message) {
		this.ui = ui;
		this.message = message;
	}

	public final void run() {
		Toast.makeText(ui, message, Toast.LENGTH_SHORT).show();
	}
}
