/*
 * Caches a library menu row's image and text views for reuse.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class LibraryMenuViewHolder {

	ImageView image;

	TextView text;

}
