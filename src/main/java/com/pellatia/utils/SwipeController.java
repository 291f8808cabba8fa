/*
 * Wires swipe gestures on a view to next and previous buttons. The view's touch listener passes
 * each event to a GestureDetector, whose listener clicks the buttons on horizontal flings.
 */
package com.pellatia.utils;

import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageButton;

/**
 * 
 * Swipe next/previous
 * 
 */
public final class SwipeController 
{
	public SwipeController(View view, ImageButton nextButton, ImageButton prevButton)
	{		
		gestureListener = new SwipeGestureListener(nextButton, prevButton);
		gestureDetector = new GestureDetector(gestureListener);
		touchListener = new SwipeTouchListener(this);
		view.setOnTouchListener(touchListener);
	}

	/**
	 * Package-visible, so that SwipeTouchListener can feed events to it.
	 */
	GestureDetector gestureDetector;
	private View.OnTouchListener touchListener;
	private SwipeGestureListener gestureListener;

}
