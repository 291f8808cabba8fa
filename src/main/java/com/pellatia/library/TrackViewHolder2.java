/*
 * Holds one track row's title, metadata and art views; TrackListAdapter2 caches it in the row's
 * tag, and the action listeners read the title back from it.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder2 
{
	TextView titleView;
	TextView metadataView;
	ImageView imageView;
}
