/*
 * Caches a folder row's image and text views across recycled rows.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {

	ImageView image;

	TextView text;

}
