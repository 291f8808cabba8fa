/*
 * Lets a fast rightward fling remove the item being dragged in a TouchListView. A fling counts
 * only while a floating drag view exists and only if it ends in the right third of that view.
 * Dragging then stops, removeListener receives dragPosition and the list's expanded views are
 * reset.
 */
package com.pellatia.library;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
	private TouchListView touchListView;
	
	FlingGestureListener(TouchListView touchListView)
	{
		this.touchListView = touchListView;		
	}
	
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
	{
		if (touchListView.floatView != null)
		{
			// Positive velocityX above 1000 pixels per second means a fast fling to the right.
			if (velocityX > 1000)
			{
				Rect r = touchListView.floatBounds;
				touchListView.floatView.getDrawingRect(r);
				// Integer math on the drawing rect: with a right edge of 300, the fling must end
				// beyond x = 200.
				if(event2.getX() > r.right * 2 / 3)
				{
					touchListView.stopDragging();
					touchListView.removeListener.onItemSelected(touchListView.dragPosition);
					touchListView.unExpandViews();
				}
			}
			// While dragging, every fling is consumed, even one that removes nothing.
			return (true);
		}
		else
		{
			return (false);
		}
	}
}
