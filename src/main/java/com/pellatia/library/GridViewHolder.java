/*
 * Keeps a grid cell's label and icon views, stored in the cell's tag.
 */
package com.pellatia.library;

import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder
{
    TextView title;
    ImageView icon;
}
