package com.pellatia.utils;

import android.view.View;

/**
 * Closes the track menu and runs its item: 0 searches album art, 1 picks an image from the
 * gallery.
 */
final class TrackMenuClickListener implements View.OnClickListener
{
	TrackMenuClickListener(TrackMenu menu, int item)
	{
		this.menu = menu;
		this.item = item;
	}

	@Override
	public final void onClick(View v)
	{
		menu.actionPopup.popupWindow.dismiss();
		if (item == 0) {
			menu.searchAlbumArt();
		} else {
			menu.pickFromGallery();
		}
	}

	private TrackMenu menu;
	private int item;
}
