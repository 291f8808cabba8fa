/*
 * Builds a list dialog from menu entries. addItem fills the adapter shared with the dialog, and
 * createDialog wraps that adapter in an AlertDialog with a custom title row. A row tap reaches the
 * selection listener through ItemClickListener. The listener is read only at tap time, so it may
 * be set after createDialog.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ItemPickerDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

  MenuAdapter adapter = null;
  Activity activity = null;
  SelectionListener selectionListener = null;
  private int selectedValue = 0;

  public ItemPickerDialog(Activity activity, int maxValue) {
    this.activity = activity;
    this.selectedValue = maxValue;
    // An input of -999999 stores 0 instead; any other value, negative included, is kept as given.
    if (this.selectedValue == -999999) {
      this.selectedValue = 0;
    }
    this.adapter = new MenuAdapter(this, this.activity);
  }

  public final Dialog createDialog(String szTitle, int iconId) {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    TextView tvMain = new TextView(activity);
    tvMain.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    tvMain.setText(szTitle);
    tvMain.setGravity(Gravity.CENTER_VERTICAL);
    Resources.Theme theme = activity.getTheme();
    TypedValue outValue = new TypedValue();

    // The large inverse text style is applied only if the theme resolves it; otherwise the title
    // keeps the default TextView style.
    if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, outValue, true)) {
      tvMain.setTextAppearance(activity, outValue.resourceId);
    }
    // now set text attributes
    tvMain.setMinHeight(32);
    tvMain.setCompoundDrawablePadding(10);

    // -1 means no icon; any other id must name a drawable, or getDrawable throws
    // Resources.NotFoundException.
    if (iconId != -1) {
      Resources resources = this.activity.getResources();
      Drawable menuIcon = resources.getDrawable(iconId);
      tvMain.setCompoundDrawablesWithIntrinsicBounds(menuIcon, null, null, null);
    } else {
      tvMain.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    tvMain.setTextColor(Color.WHITE);
    builder.setCustomTitle(tvMain);
    builder.setAdapter(adapter, new ItemClickListener(this));
    builder.setInverseBackgroundForced(true);

    AlertDialog dialog = builder.create();

    // Both cancel and dismiss call back into this object, and each handler simply dismisses the
    // dialog.
    dialog.setOnCancelListener(this);
    dialog.setOnDismissListener(this);

    return dialog;
  }

  /**
   * A drawable of -1 gives an entry without icon; id is the value the selection listener receives
   * when this row is tapped.
   */
  public final void addItem(Resources res, CharSequence title, int drawable, int id) {
    adapter.addItem(new MenuEntry(res, title, drawable, id));
  }

  public final void setSelectionListener(SelectionListener listener) {
    this.selectionListener = listener;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();

  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    dialog.dismiss();

  }
}
