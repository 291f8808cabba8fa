package com.pellatia.utils;

/**
 * Receives the id given to the chosen MenuEntry.
 */
public interface SelectionListener
{
  /*
   * this method is only called when an item is selected, not when dialog is canceled
   */
  public void onSelected(int index);
}
