/*
 * Holds one row's check box, image and text views for reuse.
 */
package com.pellatia.library;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CheckableViewHolder {

	CheckBox checkBox;

	ImageView image;

	TextView text;

}
