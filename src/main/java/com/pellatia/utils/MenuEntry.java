/*
 * Immutable picker row holding a title, an icon loaded once from resources (null when drawable is
 * -1), and the id reported on selection.
 */
package com.pellatia.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class MenuEntry {

  public final CharSequence title;
  public final Drawable icon;
  public final int id;

  public MenuEntry(Resources res, CharSequence title, int drawable, int id) {
    this.title = title;
    if (drawable != -1) {
      this.icon = res.getDrawable(drawable);
    } else {
      this.icon = null;
    }
    this.id = id;
  }
}
