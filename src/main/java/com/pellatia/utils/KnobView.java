/*
 * Draws a rotary knob from two bitmap resources, with a needle, two limit ticks and the current
 * value 0..100 as text, and lets the user turn it by touch. Angles are in degrees, with 0 pointing
 * left, 90 up and 180 right. The sweep runs clockwise from 300 (value 0) through 0 to 240 (value
 * 100), which leaves 240..300 at the bottom as a dead zone. onMeasure must run before onDraw
 * because it builds scaledBitmap and the center. Touch positions become angles through
 * angleFromPoint, and getKnobValue and setKnobValue convert between angle and value at 3 degrees
 * per unit.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pellatia.ap.lite.R;

public class KnobView extends View {

	/**
	 * Bitmap actually drawn: baseBitmap or selectedBitmap scaled to the measured size, rebuilt on
	 * measure, DOWN and UP.
	 */
	private Bitmap scaledBitmap;
	private Bitmap baseBitmap;
	private Bitmap selectedBitmap;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

	/**
	 * Needle direction in degrees; 300 means value 0 and 240 means value 100.
	 */
	private float angle;
	private int width, height;
	private int centerX, centerY;
	private int touchX, touchY;
	private float knobValue;
	private float textX,textY;
	
	private boolean eatTouchEvents=false;

	private float dipToPx(int dp) {
		Resources r = this.getContext().getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	/**
	 * atan2 of the vector from the point to the center gives 0..180 for points at or above the
	 * center. For points below it, the negative result is shifted by 90 and then by 270, which is
	 * 360 in total, so a point 45 degrees down-left gives -45+90+270 = 315.
	 */
	private float angleFromPoint(int x, int y) {
		float newAngle;
		int quadrant = -1;
		float origin = 0;
		// Each of the four edge midpoints maps straight to a fixed angle.
		if (x == centerX && y == 0)
			newAngle = 90;
		else if (x == width && y == centerY)
			newAngle = 180;
		else if (x == 0 && y == centerY)
			newAngle = 0;
		else if (x == centerX && y == height)
			newAngle = 240;
		else {
			// quadrant is 1 below and right of center, 0 below and left of it, and -1 above it,
			// where no result can fall in the dead zone.
			if (x > centerX)
				if (y > centerY) {
					origin = 270;
					quadrant = 1;
				} else
					origin = 0;
			else {
				if (y > centerY) {
					origin = 270;
					quadrant = 0;
				} else origin = 0;
			}
			double radians = Math.atan2(centerY - y, centerX - x);
			if (radians < 0) radians += Math.PI / 2;
			newAngle = (float) (origin + Math.toDegrees(radians));
			// Snaps dead-zone results to the limit on the same side, e.g. atan2 -100 gives 260,
			// then 240 on the right; atan2 -80 gives 280, then 300 on the left.
			if (newAngle > 240 && newAngle < 300)
				if (quadrant == 1) newAngle = 240;
				else if (quadrant == 0) newAngle = 300;
		}
		return newAngle;

	}

	public KnobView(Context context) {
		super(context);
		initialize();
	}

	public KnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public KnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize() {
		angle = 300;
		arcPaint.setColor(Color.rgb(28, 129, 160));
		arcPaint.setStrokeWidth(3);
		textPaint.setColor(Color.rgb(100, 100, 100));
		textPaint.setTextSize(dipToPx(14));
		baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effects_knob);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.effects_knob_selected);
	}

	/**
	 * Maps 300..360 to 0..20 and 0..240 to 20..100, e.g. 90 (straight up) gives (90+60)/3 = 50. An
	 * angle in the dead zone is reset to 300 and reads as 0, so onDraw, which calls this, can
	 * change angle.
	 */
	public final float getKnobValue() {
		if (angle <= 240) {
			knobValue = (angle + 60) / 3.f;
		} else if (angle >= 300) {
			knobValue = (angle - 300) / 3.f;
		} else {
			knobValue = 0;
			angle = 300;
		}
		return knobValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(scaledBitmap, 0, 0, null);
		// The needle ends 5 px short of the vertical radius.
		int length = centerY - 5;
		canvas.drawLine(centerX, centerY, centerX - (float)(length * Math.cos(Math.toRadians(angle))),
			(float)(centerY - length * Math.sin(Math.toRadians(angle))), arcPaint);
		
		// Short tick at the 240 limit, between radii length-5 and length; the next drawLine marks
		// 300 the same way.
		canvas.drawLine(centerX - (float)((length - 5) * Math.cos(Math.toRadians(240))),
			(float)(centerY - (length - 5) * Math.sin(Math.toRadians(240))), 
			centerX - (float)(length * Math.cos(Math.toRadians(240))),
			(float)(centerY - length * Math.sin(Math.toRadians(240))), arcPaint);
	
		canvas.drawLine(centerX - (float)((length - 5) * Math.cos(Math.toRadians(300))),
			(float)(centerY - (length - 5) * Math.sin(Math.toRadians(300))), 
			centerX - (float)(length * Math.cos(Math.toRadians(300))),
			(float)(centerY - length * Math.sin(Math.toRadians(300))), arcPaint);
	
		canvas.drawText(""+(int)getKnobValue(), textX, textY, textPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		scaledBitmap = Bitmap.createScaledBitmap(baseBitmap, width, height, true);
		centerX = width / 2;
		centerY = height / 2;
		// Text starts half of 21 dp left of center, with its baseline 10 dp above the bottom edge.
		textX = (width-dipToPx(21))/2.f;
		textY = (height - dipToPx(10));		
	}

	/**
	 * A move that lands exactly on 240 or 300 sets eatTouchEvents. While it is set, only MOVE, UP
	 * and CANCEL are handled and other actions return false; a later move off the limits, an UP or
	 * a CANCEL clears it. UP always restores the idle bitmap and takes the angle from the lift
	 * point, and so does a CANCEL while the flag is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean bResult=false;
		if(eatTouchEvents == true)
		{
			/*
			 * Currently finger is out of range. However user can move the finger back to either inside the
			 * range or further offside the range. 
			 */
			CTrackInfo.trace();
			CTrackInfo.trace();
	
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				CTrackInfo.trace();
				scaledBitmap = Bitmap.createScaledBitmap(baseBitmap, width, height, true);
				// The cast truncates to whole degrees before the limit checks compare exact
				// values.
				angle = (int) angleFromPoint((int) event.getX(), (int) event.getY());
				invalidate();
				eatTouchEvents=false;
				bResult = super.onTouchEvent(event);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				CTrackInfo.trace();
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				angle = (int) angleFromPoint(touchX, touchY);
				invalidate();            
	            if (  (angle == 240)||(angle == 300)  )
	            {
	            	// just told to eat all events - either angle=240 or =300, otherwise real value
					CTrackInfo.trace();
					eatTouchEvents=true;
	            }
	            else
	            {
					CTrackInfo.trace();
	            	eatTouchEvents=false;
	            }
				bResult = super.onTouchEvent(event);				
			} 
		}
		else
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				CTrackInfo.trace();
				scaledBitmap = Bitmap.createScaledBitmap(selectedBitmap, width, height, true);
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				CTrackInfo.trace();
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				angle = (int) angleFromPoint(touchX, touchY);
				invalidate();
				if (  (angle == 240)||(angle == 300)  )
				{
					CTrackInfo.trace();
					eatTouchEvents=true;
				}
					
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				CTrackInfo.trace();
				scaledBitmap = Bitmap.createScaledBitmap(baseBitmap, width, height, true);
				angle = (int) angleFromPoint((int) event.getX(), (int) event.getY());
				invalidate();
			}
			else
			{
				CTrackInfo.trace();
				CTrackInfo.trace();
				return false;
			}
			bResult = super.onTouchEvent(event);
		}
		return bResult;
	}

	/**
	 * Clamps to 0..100 and inverts getKnobValue: angle = 3*value - 60, plus 360 if negative. For
	 * example, 10 gives -30, then 330, which reads back as (330-300)/3 = 10. Does not invalidate,
	 * so the needle moves on the next draw.
	 */
	public void setKnobValue(float value) {
		knobValue = value;

		if (knobValue <= 0) {
			knobValue = 0;
			angle = 300;
		}
		else if (knobValue >= 100){
			knobValue = 100;
			angle = 240;
		}
		else{
			angle = knobValue * 3 - 60;
			if (angle < 0) angle = 360 + angle;
		}
	}

}
