package com.pellatia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 
 * Gesture listener that turns horizontal flings into clicks
 * on the next/previous buttons.
 * 
 */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	public SwipeGestureListener(ImageButton playNext, ImageButton playPrev)
	{
		nextButton = playNext;
		prevButton = playPrev;
	}
	
	/**
	 * Returning true claims the down event, which GestureDetector needs in order to go on and
	 * report a later fling.
	 */
	@Override
    public final boolean onDown(MotionEvent e) 
    {
            return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
            // A fling counts only if the vertical travel is at most 200 px and the horizontal
            // speed is at least 100. A leftward move of 100 px or more then clicks next, and a
            // rightward one clicks previous. For example, x going from 400 to 250, with a y drift
            // of 50 and velocityX of -800, clicks next. The return value stays false in every
            // case.
            boolean ret = false;
            //left swipe
            
            if ((Math.abs(e1.getY() - e2.getY()) > 200) || (Math.abs(velocityX) < 100))
            {
                    
            }
            else if(e1.getX() - e2.getX() >= 100)
            {
            	nextButton.performClick();
            }
            
            //right swipe
            else if (e2.getX() - e1.getX() >= 100)
            {
            	prevButton.performClick();
            }
            return ret;
    }
    

	private ImageButton nextButton;
	private ImageButton prevButton;
}
