/*
 * Keeps the image, title and checkbox of one track-selection row; the adapter stores it as the row
 * view's tag and the click handler reads it back.
 */
package com.pellatia.library;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class FavoriteAddHolder
{
    ImageView       imageView;
    TextView        titleView;
    CheckBox        checkBox;

    FavoriteAddHolder()
    {

    }
}
