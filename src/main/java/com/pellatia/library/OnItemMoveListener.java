/*
 * Callback reporting that a list item moved from movedPos to moveToPos.
 */
package com.pellatia.library;

public interface OnItemMoveListener 
{
	public void onItemMoved(int movedPos, int moveToPos);
}
