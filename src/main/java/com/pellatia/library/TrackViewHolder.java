/*
 * Caches a track row's title, metadata and image views for reuse.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder {
	TextView metadata;

	TextView title;

	ImageView image;

}
