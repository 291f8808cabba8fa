package com.pellatia.playerui;

import android.view.View;
import android.widget.Toast;

/**
 * This class is responsible for handling bookmark button click events while in
 * the audio player UI.
 *
 */
final class AudioBookmarkClickListener implements View.OnClickListener {

	/**
	 * Shows a message saying bookmarks are not added for audio.
	 */
	@Override
	public final void onClick(final View view) {
		// Takes the view's context because this listener holds no player.
		Toast.makeText(view.getContext(), "Bookmarks are not added for audio", Toast.LENGTH_SHORT).show();
	}
}
