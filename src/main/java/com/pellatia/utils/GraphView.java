/*
 * Draws a frequency-style line graph of 1024 magnitude values over a white grid with dB labels.
 * Audio buffers arrive through onAudioData, which hands each buffer to a GraphComputeTask while no
 * other one is running. onMeasure stores the view size and middle line that onDraw uses to scale
 * and place the curve.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GraphView extends View 
{
	private int iViewWidth;
	private int iViewHeight;
	private int iMaxMagnitude;
	private int iMinMagnitude;
	private int iMidY;
	int[] iGridValues = new int[9];
	
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	// constructor
	public GraphView(Context context)
	{		
		super(context); // pass context to View's constructor
		initPaints();
	} 

	// constructor
	public GraphView(Context context, AttributeSet attrs) 
	{
		super(context, attrs); // pass context to View's constructor
		initPaints();
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) 
	{		
		super(context, attrs, defStyle); // pass context to View's constructor
		initPaints();
	}

	/**
	 * Only the max and min are stored, and they are used only for the top and bottom labels in
	 * onDraw. The third argument is ignored.
	 */
	public void setMagnitudesLimits(int iMax, int iMin, int iSamplesHalf) {
		iMaxMagnitude = iMax;
		iMinMagnitude = iMin;
	}
	
	/**
	 * Sets initial values and colors for all the objects drawn on the canvas
	 */
	private void initPaints() 
	{

		// SET THE COLORS FOR THE OBJECTS THE DRAW ON THE CANVAS     
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(2f);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(10f);
		textPaint.setTextAlign(Paint.Align.LEFT);
		wavePaint.setColor(0xFF1C81A0);
		wavePaint.setStyle(Paint.Style.STROKE);
		wavePaint.setStrokeCap(Paint.Cap.ROUND);
		wavePaint.setStrokeWidth(3f);
		setMagnitudesLimits(15,-15,0);

		// Field initializers run before the constructor body, so iMagnitudes is already allocated
		// when this loop runs.
		for (int iCount = 0; iCount < 1024; iCount++) {
			iMagnitudes[iCount] = 0;
		}
	}    

	int[] iMagnitudes = new int[1024];
	boolean bRunning=false;
	static int startCount = 0;
	static int termCount = 0;
	public final void onAudioData(byte[] data, int iFlags) {
		CTrackInfo.trace();
		// The lock makes the test-and-set of bRunning atomic, so only one compute task starts at a
		// time. Buffers that arrive while bRunning is true are dropped.
		synchronized (this) {
			if (bRunning == false) {
				bRunning = true;
				new GraphComputeTask(this,data,iFlags).execute();
				startCount++;
				CTrackInfo.trace();
				return;
			}
		}
		CTrackInfo.trace();
	}

	/**
	 * Called when the view should render its content.
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText(iMaxMagnitude+" dB", 0, 10, textPaint);
		canvas.drawText("0", 5, iMidY-1, textPaint);
		canvas.drawText(iMinMagnitude+" dB", 0, iViewHeight-5, textPaint);
		canvas.drawLine(0, iMidY, iViewWidth, iMidY, gridPaint);
		canvas.drawLine(0, 0, iViewWidth, 0, gridPaint);
		canvas.drawLine(0, iViewHeight, iViewWidth, iViewHeight, gridPaint);
		// Nine vertical lines at width/8 spacing cover both edges, from x = 0 to x = width.
		float gridStep = iViewWidth / 8f;
		for (float left = 0; left < 9; left++) {
			canvas.drawLine(left*gridStep, 0, left*gridStep, iViewHeight, gridPaint);
		}
		
		float incr = (float)iViewWidth / 1024;
		float fMagTransform = 15.0f;
			// Maps a magnitude m to y = (15 - m/16) * height / 30, then clamps it to the view. For
			// example, m = 0 lands on the middle line, m = 240 at the top and m = -240 at the
			// bottom.
			float iOldYX = (fMagTransform-iMagnitudes[0]/16f)*iViewHeight/(fMagTransform*2.0f);
			if (iOldYX < 0) {
				iOldYX = 0;
			}
			if (iOldYX > iViewHeight) {
				iOldYX = iViewHeight;
			}
			float iOldX = 0; 
			float iX = 1;
			int r;
			// The 1024 points are spread evenly across the width, starting at x = 1. Each segment
			// joins the previous point to the current one.
			for (r = 0; r < 1024; r++, iX += incr)
			{
				float iYX = (fMagTransform-iMagnitudes[r]/16f)*iViewHeight/(fMagTransform*2.0f);
				
				if (iYX < 0) {
					iYX = 0;
				}
				if (iYX > iViewHeight) {
					iYX = iViewHeight;
				}
				
				canvas.drawLine(iOldX,(iOldYX), iX, (iYX), wavePaint);
				iOldX = iX;
				iOldYX = iYX;
			}
	}

	/**
	 * Called when the view needs to determine its size.
	 * 
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever the measure mode is, so the view takes all the space it
		// is offered.
		iViewWidth = MeasureSpec.getSize(widthMeasureSpec);
		iViewHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		
		iMidY = iViewHeight / 2;
	}
	
	// called when the user touches the screen
	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{  
		// Returning false means touches are never consumed and go on to the views behind this one.
		return false;  
	} 

}
