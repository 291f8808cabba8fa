package com.pellatia.playerui;

import android.content.Intent;
import android.view.View;

/**
 * The bookmark listener for remove button click events.
 *
 */
final class BookmarkRemoveClickListener implements View.OnClickListener {

	/** The bookmark user interface. */
	private BookmarkUI bookmarkUi;

	/**
	 * Instantiates the BookmarkRemoveClickListener class.
	 *
	 * @param bookUi The bookmark user interface.
	 */
	BookmarkRemoveClickListener(BookmarkUI bookUi) {
		this.bookmarkUi = bookUi;
	}

	/**
	 * Removes every checked bookmark (skipping the first item) and sets the
	 * result depending on how many bookmarks were removed: none, one or more.
	 */
	@Override
	public final void onClick(final View view) {
		int count = 0;
		int cscount = BookmarkUI.checkedStates.size();
		// Starts at 1 to skip the "check all" row. checkedStates and bookmarkNames share the same
		// indexes.
		for (int i = 1; i < cscount; i++) {
			if (BookmarkUI.checkedStates.get(i).booleanValue()) {
				BookmarkUI.commandFramework.Pellatia_Command_RemoveAudioBookmark(bookmarkUi.trackId, BookmarkUI.bookmarkNames.get(i));
				count++;
			}
		}
		Intent intent = new Intent(view.getContext(), PlayerUI.class);
		// Result codes: none removed 1005, one removed 1003, two or more 1004. The intent carries
		// no data.
		if (count == 0) {
			bookmarkUi.setResult(1005, intent);
		} else if (count == 1) {
			bookmarkUi.setResult(1003, intent);
		} else {
			bookmarkUi.setResult(1004, intent);
		}
		bookmarkUi.finish();
	}

}
