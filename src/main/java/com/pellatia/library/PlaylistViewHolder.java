/*
 * Caches a playlist row's text and image views for reuse.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistViewHolder {
	TextView text;
	ImageView image;
}
