/*
 * Touch listener that hands every event to its controller's GestureDetector and returns the
 * detector's result as its own.
 */
package com.pellatia.utils;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements View.OnTouchListener 
{
	SwipeTouchListener (SwipeController c) 
	{
		controller = c;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) 
	{
		return controller.gestureDetector.onTouchEvent(e);
	}

	private SwipeController controller;
}
