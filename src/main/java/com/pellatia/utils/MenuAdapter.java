/*
 * Supplies the picker dialog's rows from a list of menu entries kept in insertion order. getView
 * builds a themed text row once and reuses recycled rows. Text, icon, tag and background are
 * refilled on each call. getItemId returns the entry's own id rather than its position.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellatia.ap.lite.R;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter
{
  private ArrayList items = new ArrayList();
  private Context context = null;
  private ItemPickerDialog owner;

  public MenuAdapter(ItemPickerDialog owner, Context context) {
    this.owner = owner;
    this.context = context;
  }

  public final void addItem(MenuEntry entry)
  {
    items.add(entry);
  }

  @Override
  public final int getCount()
  {
    return items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // Returns the caller-chosen id, so ids need not match positions, and addItem does not reject
    // duplicates.
    return ((MenuEntry) getItem(position)).id;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    MenuEntry entry = (MenuEntry) getItem(position);

    View view = null;
    Resources resources = owner.activity.getResources();

    // Only a fresh row gets layout, padding, text style and minimum height. A recycled view is
    // cast to TextView, so it must be one built here.
    if (convertView == null)
    {
      TextView tvMain = new TextView(context);
      tvMain.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // 5 dip left and right, converted to pixels and truncated; e.g. at density 1.5 it gives 7.5
      // px, cast to 7.
      tvMain.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics()), 0);
      tvMain.setGravity(Gravity.CENTER_VERTICAL);
      Resources.Theme theme = context.getTheme();
      TypedValue outValue = new TypedValue();
      if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, outValue, true)) {
        tvMain.setTextAppearance(context, outValue.resourceId);
      }
      // 32 is raw pixels, unlike the dip-based padding around it.
      tvMain.setMinHeight(32);
      // A 10 dip gap between icon and text; e.g. 20 px at density 2.
      tvMain.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics()));
      view = tvMain;
    }
    else
    {
      view = convertView;
    }

    // Per-entry values are set on every call because a recycled row still shows the previous
    // entry. A null icon clears the old drawable.
    TextView actualView = (TextView) view;
    actualView.setTag(entry);
    actualView.setText(entry.title);
    actualView.setBackgroundResource(R.drawable.menu_item_bg);
    actualView.setTextColor(Color.WHITE);
    actualView.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
    return actualView;
  }
}
