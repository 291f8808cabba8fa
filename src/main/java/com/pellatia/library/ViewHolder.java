/*
 * Caches a now playing row's views and the track id last bound to that row.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView metadata;
	TextView title;
	ImageView image;
	int trackId;
}
