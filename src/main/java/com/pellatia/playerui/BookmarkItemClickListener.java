package com.pellatia.playerui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The bookmark listener for item click events.
 *
 */
final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	/** The bookmark user interface. */
	private BookmarkUI bookmarkUi;

	/**
	 * Instantiates the BookmarkItemClickListener class.
	 *
	 * @param bookUi
	 *            The bookmark user interface.
	 */
	BookmarkItemClickListener(BookmarkUI bookUi) {
		this.bookmarkUi = bookUi;
	}

	/**
	 * Toggles the checked state of the clicked item. Clicking the first item
	 * toggles all items to its new state.
	 */
	@Override
	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {

		// The tag is the holder set by BookmarkListAdapter.getView.
		BookmarkViewHolder holder = (BookmarkViewHolder) v.getTag();
		// Row 0 is "check all". Its new state is copied to every entry of checkedStates, index 0
		// included.
		if (position == 0) {
			int cscount = BookmarkUI.checkedStates.size();
			boolean bChecked = holder.checkBox.isChecked();
			holder.checkBox.setChecked(!bChecked);
			for (int i = 0; i < cscount; i++) {
				// getChildAt covers only the visible rows. Off-screen rows take their state from
				// checkedStates when they are bound again.
				View rowView = parent.getChildAt(i);
				if (rowView != null) {
					BookmarkViewHolder rowHolder = (BookmarkViewHolder) rowView.getTag();
					if (rowHolder != null) {
						rowHolder.checkBox.setChecked(!bChecked);
					}
				}
				BookmarkUI.checkedStates.set(i, !bChecked);
			}
		} else {
			boolean bChecked = holder.checkBox.isChecked();
			holder.checkBox.setChecked(!bChecked);
			// position indexes checkedStates directly; updateCheckAll then brings row 0 into line.
			BookmarkUI.checkedStates.set(position, !bChecked);
			bookmarkUi.updateCheckAll();
		}
	}

}
