/*
 * Callback taking a list position; FlingGestureListener passes the dragged position when a fling
 * removes an item.
 */
package com.pellatia.library;

public interface OnItemSelectListener
{
	public void onItemSelected(int removedPos);
}
