package com.pellatia.playerui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one bookmark row, kept as the row's tag by BookmarkListAdapter.
 */
final class BookmarkViewHolder {
	CheckBox checkBox;
	TextView title;
	ImageView image;
}
