package com.pellatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Shows album art with an optional 25-bar spectrum in the bottom fifth of the view. A horizontal
 * swipe clicks the next or previous button, and a tap in the bar area toggles the spectrum.
 */
public class SpectrumView extends View {

	private static final int NOOFBARS = 25;

	int[] barValues;
	private SharedPreferences prefs;
	private Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint reflectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap albumArt = null;

	boolean showSpectrum;
	boolean spectrumPaused;
	boolean spectrumTaskRunning;
	private float downX, downY, upX, upY;
	private float viewWidth, viewHeight, barWidth, barSpacing, barAreaTop, barAreaHeight,
			rightEdge, startX, currentX,scaleFactor,swipeThreshold = 100;
	private ImageButton nextButton, prevButton;
	private int maxBarHeight,barHeight,barIndex,colorTableSize,rowBytes;
	private byte[] colorTable;
	private int bytesPerPixel = 4;	// ARGB8888
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private boolean needColorTable = true;
	private Boolean touchLock = false;
	private boolean mouseMoveNotCalled = true;

	public final Bitmap getAlbumArt() {
		return albumArt;

	}

	public final void setSpectrumPaused(boolean bPause) {
		spectrumPaused = (bPause);
	}

	public final void recycleAlbumArt() {
		if (albumArt != null) {
			albumArt.recycle();
			albumArt = null;
		}
	}
	
	/**
	 * Idle means the last event triggered no swipe or toggle and no finger move is in progress.
	 */
	public final boolean isIdle() {
		synchronized (touchLock){
	   		return touchLock == false && mouseMoveNotCalled;
		}
	}

	public SpectrumView(Context context) {

		super(context);
		barValues = new int[NOOFBARS];
		showSpectrum = false;
		spectrumPaused = false;
		spectrumTaskRunning = false;
		initPaints();
	}

	public SpectrumView(Context context, AttributeSet attrs) {

		super(context, attrs);
		barValues = new int[NOOFBARS];
		showSpectrum = false;
		spectrumPaused = false;
		spectrumTaskRunning = false;
		initPaints();
	}

	public SpectrumView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		barValues = new int[NOOFBARS];
		showSpectrum = false;
		spectrumPaused = false;
		spectrumTaskRunning = false;
		initPaints();
	}

	private void initPaints() {
		axisPaint.setColor(Color.rgb(28, 129, 160));
		axisPaint.setStrokeWidth(2);
		axisPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getContext().getResources().getDisplayMetrics()));
		barPaint.setAlpha(200);
		barPaint.setColor(Color.rgb(234, 234, 234));
		reflectPaint.setAlpha(200);
		reflectPaint.setColor(Color.rgb(28, 129, 160));
		
		// init widths
		viewWidth = 240; 
		viewHeight = 240;
		barAreaTop = viewHeight * 0.80f;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (albumArt != null) {
			try {
				canvas.drawBitmap(albumArt, null, new RectF(5, 5, rightEdge - 5, viewHeight - 5), null);
			} catch (Exception ex) {
				// Fully transparent fill when the art cannot be drawn; the art itself is inset 5
				// px from each edge.
				canvas.drawColor(Color.TRANSPARENT);				
				ex.printStackTrace();
			}
		}
		else {
			// If no bitmap draw an transparent screen.
			canvas.drawColor(Color.TRANSPARENT);
		}
		if (showSpectrum && !spectrumPaused) {
			
			// If first time to draw since a measure, generate (once) bitmap color table, containing
			// colors based on all possible bar heights.
			if (needColorTable){
				// The table is built from the sizes of the last measure, at the first spectrum
				// frame after it. It holds maxBarHeight rows of rowBytes bytes of ARGB_8888 pixels.
				CCommandFramework commandFramework = new CCommandFramework();
				colorTable = new byte[colorTableSize];
				commandFramework.Pellatia_Command_GenerateColorTable(colorTable, maxBarHeight, (int)barWidth);
				needColorTable = false;
			}
			try 
			{
				for (currentX = startX, barIndex = 0; barIndex < 25; currentX = currentX + barSpacing + barWidth, barIndex++) {
					// Values are scaled so that 40 fills the bar area; taller bars are clamped to
					// maxBarHeight.
					barHeight = (int) (barValues[barIndex] * scaleFactor);
					
					if (barHeight >= maxBarHeight)
						barHeight = maxBarHeight;
					// Zero or negative heights are skipped, since a bitmap needs a positive
					// height.
					if (barHeight > 0) {
						// Create bitmap with a width of barWidth pixels and a height of barHeight pixels.
						Bitmap b = Bitmap.createBitmap((int)barWidth, barHeight, bitmapConfig);
						
						// Fill the byteBuffer with color values according to height of bar.
						ByteBuffer bytesBuffer = ByteBuffer.allocate(rowBytes * barHeight);
						// A bar of height h copies the last h rows of the table, so all bars share
						// the bottom of one gradient. For example, with max 48 and h 10 the copy
						// starts at row 38.
						bytesBuffer.put(colorTable, rowBytes * (maxBarHeight-barHeight), rowBytes * barHeight);
						((Buffer) bytesBuffer).flip();
						
						// Fill the Bitmap with the color values contained in byteBuffer.
						b.copyPixelsFromBuffer(bytesBuffer);
						
						// If the bitmap generated was null, don't draw it on canvas.
						if (b!= null)
						{
							// Bars stand on the bottom edge and grow upward from viewHeight.
							canvas.drawBitmap(b, currentX, viewHeight - barHeight, barPaint);
						}
					}
				}
			}
			catch (Exception ex){
				CTrackInfo.trace();
				CTrackInfo.trace();
				CTrackInfo.trace();
				CTrackInfo.trace();
				CTrackInfo.trace();
				ex.printStackTrace();
			}
		}
		canvas.drawLine(0, viewHeight, viewWidth, viewHeight, axisPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		barSpacing = 2;
		  
		// Integer width left after 26 gaps of 2 px, split over 25 bars. For example, width 480
		// gives (480 - 52) / 25 = 17 px.
		barWidth = (int)(viewWidth - ((NOOFBARS+1) * barSpacing)) / NOOFBARS;
		// We set the line width for the bars based on the width of the
		// display divided by the number of bars + spacers between the bars.
		barPaint.setStrokeWidth(barWidth);
		reflectPaint.setStrokeWidth(barWidth);
		// The bar area is the bottom 20%. Height 240 gives top 192, area 48 px, scaleFactor 1.2
		// and maxBarHeight 48.
		barAreaTop = viewHeight * 0.80f;
		barAreaHeight = viewHeight - barAreaTop;
		rightEdge = viewWidth;
		startX = barSpacing;
		scaleFactor = barAreaHeight / 40;
		maxBarHeight = (int)barAreaHeight;
		// maxBarHeight rows of barWidth pixels at 4 bytes each, plus one byte.
		colorTableSize = maxBarHeight * (int)barWidth * bytesPerPixel +1;
		rowBytes = (int)barWidth*bytesPerPixel;
		needColorTable = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (touchLock){
			// Cleared at every event and set only when a swipe or toggle was acted on.
			touchLock = false;

			CTrackInfo.trace();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			case (MotionEvent.ACTION_POINTER_DOWN+256):
				// Remember the starting X and Y for checking swipe.
				downX = event.getX();
				downY = event.getY();
				CTrackInfo.trace();
				// Reset the mouse move flag.
				mouseMoveNotCalled = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case (MotionEvent.ACTION_POINTER_UP+256):
			case MotionEvent.ACTION_UP:
				CTrackInfo.trace();

				// Get X and Y of current position after touch up.
				upX = event.getX();
				upY = event.getY();

				// A swipe needs more than swipeThreshold (100 px) of travel, and the horizontal
				// test is checked before the vertical one.
				float fDX = downX - upX;
				float fDY = downY - upY;

				if (fDX ==0 && fDY==0){
					mouseMoveNotCalled=true;
				}

				// Detect left or right swipe above the swipe threshold.
				if (Math.abs(fDX) > swipeThreshold) // Left or right swipe
				{
					// If the finger moved to the right, call next button
					if (fDX < 0 && nextButton != null) {
						nextButton.performClick();
						touchLock = true;
						return false; // handled
					}
					// If the finger moved to the left, call previous button
					else if (fDX > 0 && prevButton != null) {
						prevButton.performClick();
						touchLock = true;
						return false; // handled
					}
				}
				else if (Math.abs(fDY) > swipeThreshold){ // vertical
					// Do nothing if vertical swipe was detected
				}
				else // Normal touch
				{
					// If last play state was true AND current position of the touch
					// is located inside the SA bar area:
					if (event.getY() > barAreaTop
							&& prefs.getBoolean("Playstate", false)) {					
						// Toggle spectrum flag, as the view should now display either the SA or the album art.
						boolean newValue = showSpectrum ? false : true;
						// Reached only for a tap below barAreaTop while the stored Playstate is
						// true. prefs must have been set through setPreference first.
						CTrackInfo.trace();
						spectrumPaused = (!newValue);
						CTrackInfo.trace();
						// Update showSpectrum flag to determine wheter to show SA or cover art.
						setShowSpectrum(newValue);
						touchLock = true;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("prefKeyShowSA", newValue);
						CTrackInfo.trace();
						// The choice is persisted under prefKeyShowSA before the framework is
						// told.
						editor.commit();

						// Tell the framework whether spectrum data should be displayed.
						CCommandFramework commandFramework = new CCommandFramework();
						commandFramework.Pellatia_Command_SetSA(newValue?1:0);
						return false;
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// A move of more than 5 pixels counts as a finger move.
				int iDownX = (int) downX;
				int iDownY = (int) downY;
				int iEventX = (int) (event.getX());
				int iEventY = (int) (event.getY());
				float fTolerance = 5;


				if (Math.abs(iDownX - iEventX) > fTolerance || Math.abs(iDownY - iEventY) > fTolerance) {
					mouseMoveNotCalled = false;
				} else {
					mouseMoveNotCalled = true;
				}

				CTrackInfo.trace();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setAlbumArtImage(Bitmap bitmap) {

		if (bitmap != null) {
			// If mAlbumnArt already had an image, then lets clean up the bitmap
			// memory really good here
			if (albumArt != null) {
				albumArt.recycle();
				albumArt = null;
			}
			// A null bitmap leaves the current art in place. Only a non-null one replaces it,
			// recycling the old art first.
			albumArt = Bitmap.createBitmap(bitmap);
		}
		invalidate();
	}

	public void setNullAlbumArt() {

		// If mAlbumnArt already had an image, then lets clean up the bitmap
		// memory really good here
		if (albumArt != null) {
			albumArt.recycle();
			albumArt = null;
		}
		
		invalidate();
	}

	public void setPreference(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}


	public void setShowSpectrum(boolean showSpectrum) {
		// A SpectrumTask starts only when showing and spectrumTaskRunning is false, so none starts
		// while that flag is set.
		this.showSpectrum = showSpectrum;

		// If currently no spectrum task
		if (!spectrumTaskRunning && this.showSpectrum) {
			// Start spectrum task
			new SpectrumTask(this).execute();
			CTrackInfo.trace();
		}
	}

	/**
	 * Only prev and next are kept; play and stop are not stored.
	 */
	public void setSwipeButtons(ImageButton prev, ImageButton next, ImageButton play,
			ImageButton stop) {
		prevButton = prev;
		nextButton = next;

	}

}
