/*
 * Forwards a tapped picker row to the dialog's selection listener as the entry's id, not its
 * position; without a listener the tap is ignored.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener {

  private ItemPickerDialog owner;

  ItemClickListener(ItemPickerDialog owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {

    MenuEntry entry = (MenuEntry) owner.adapter.getItem(which);

    if (this.owner.selectionListener != null) {
      this.owner.selectionListener.onSelected(entry.id);
    }
  }
}
