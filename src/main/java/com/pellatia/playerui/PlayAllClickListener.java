package com.pellatia.playerui;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

final class PlayAllClickListener implements View.OnClickListener {
	private PlayerUI ui;
	
	PlayAllClickListener(PlayerUI ui) {
		this.ui = ui;
	}
	
	public final void onClick(View v) {
		
		if (ui.menu.isMenuShown()) {
			ui.menu.hideMenu();
		}
		
		// A positive record count resets the seek and opens the library list picker. Zero or less
		// shows a warning naming the current playlist.
		if (ui.commandFramework.Pellatia_Command_CheckNoRecords() > 0) {
			ui.resetSeek();
			PlayerUI.showMenuDialog(ui);
		} else {
			Toast.makeText(ui, String.format(ui.getString(R.string.strWarningNoTracks), ui.playListName), Toast.LENGTH_SHORT).show();
		}
	}
}
