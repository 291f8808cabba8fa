/*
 * Adds a draggable thumb to VerticalProgressBar and turns touches into progress. A touch's
 * vertical position becomes a fraction of the maximum and goes to setProgress with fromUser true.
 * The base class then calls onProgressRefresh, which moves the thumb and hands the integer
 * progress to the listener. Down, and up or cancel, bracket a drag with onStartTracking and
 * onStopTracking and toggle the pressed state, while measuring widens the view to fit the thumb,
 * which is drawn over the progress drawable.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pellatia.styleable.Styleable;

/**
 * Vertical seek bar: the bottom is 0 and the top is the maximum. Every change, also one made by
 * setProgress, is reported to the VerticalSeekListener.
 */
public class VerticalSeekBar extends VerticalProgressBar
{
	private Drawable thumb;
	/**
	 * How far the thumb may overhang each end of the bar. setThumb sets it to half the thumb's
	 * height.
	 */
	private int thumbOffset;
	/**
	 * Fraction of full alpha used for the progress drawable while the view is disabled. The
	 * fallback 0.5 gives alpha 127.
	 */
	private float disabledAlpha;
	private VerticalSeekListener listener;

	public VerticalSeekBar(Context context)
	{
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SeekBar, defStyle, 0);
		Drawable thumbDrawable = a.getDrawable(Styleable.SeekBar_android_thumb);
		// setThumb runs before the offset attribute is read, so an offset given in the style
		// overrides half the thumb height.
		setThumb(thumbDrawable);
		// The default offset lets the thumb centre reach both ends of the bar.
		thumbOffset = a.getDimensionPixelOffset(Styleable.SeekBar_android_thumbOffset, thumbOffset);
		a.recycle();

		// The disabled alpha is read from the theme, not from the seek bar style.
		a = context.obtainStyledAttributes(attrs, Styleable.Theme, 0, 0);
		disabledAlpha = a.getFloat(Styleable.Theme_android_disabledAlpha, 0.5f);
		a.recycle();
	}

	public final void setThumb(Drawable thumb)
	{
		if (thumb != null) {
			thumb.setCallback(this);
			thumbOffset = thumb.getIntrinsicHeight() / 2;
		}
		this.thumb = thumb;
		invalidate();
	}

	public final void setOnSeekBarChangeListener(VerticalSeekListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		return who == thumb || super.verifyDrawable(who);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (progressDrawable != null) {
			// Only the progress drawable is dimmed. The thumb gets the drawable state instead.
			progressDrawable.setAlpha(isEnabled() ? 255 : (int) (255 * disabledAlpha));
		}
		if (thumb != null && thumb.isStateful()) {
			thumb.setState(getDrawableState());
		}
	}

	@Override
	void onProgressRefresh(float scale, boolean fromUser)
	{
		// Also called from the super constructor, before the thumb is set.
		if (thumb != null) {
			// getHeight is 0 before the first layout. onSizeChanged places the thumb again once
			// the real size is known.
			setThumbPos(getHeight(), scale);
			invalidate();
		}
		if (listener != null) {
			// The listener receives getProgress, the clamped integer, rather than the scale.
			listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	// Places the thumb so that its centre is at the bottom for 0 and at the top for the maximum.
	private void setThumbPos(int h, float scale)
	{
		int thumbWidth = thumb.getIntrinsicWidth();
		int thumbHeight = thumb.getIntrinsicHeight();
		int available = h - getPaddingTop() - getPaddingBottom() - thumbHeight + thumbOffset * 2;
		// Take height 200, no padding, a 20 px thumb and offset 10: available is 200. Scale 0
		// gives top 190, so the thumb spans 190..210 and is centred on the bottom. Scale 1 gives
		// top -10, so it is centred on the top edge.
		int top = h - getPaddingBottom() + thumbOffset - thumbHeight - (int) (scale * available);
		// The thumb is centred across the view's width.
		int left = (getWidth() - thumbWidth) / 2;
		thumb.setBounds(left, top, left + thumbWidth, top + thumbHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (thumb != null) {
			int max = getMax();
			// Uses the same scale that update computes, so the thumb matches the progress after a
			// resize.
			setThumbPos(h, max > 0 ? (float) getProgress() / (float) max : 0);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (thumb != null) {
			thumb.draw(canvas);
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (thumb != null) {
			int dw = thumb.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
			// Widens the measured width to fit the thumb plus padding when the progress drawable
			// alone is narrower. The height keeps the base measurement.
			setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(dw, widthMeasureSpec)), getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled bar does not consume touches, so they go elsewhere.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (listener != null) {
					listener.onStartTracking();
				}
				trackTouchEvent(event);
				break;

			case MotionEvent.ACTION_MOVE:
				trackTouchEvent(event);
				break;

			case MotionEvent.ACTION_UP:
				// The release point is applied before tracking stops, so the listener's last
				// change includes it.
				trackTouchEvent(event);
				if (listener != null) {
					listener.onStopTracking();
				}
				setPressed(false);
				break;

			// A cancelled gesture keeps the last tracked value and only ends tracking.
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTracking();
				}
				setPressed(false);
				break;
		}
		// While the view is enabled every action is consumed, including unlisted ones, so the rest
		// of the gesture keeps arriving here.
		return true;
	}

	// Maps the touch height to a progress: below the bar is 0, above it the maximum.
	private void trackTouchEvent(MotionEvent event)
	{
		int height = getHeight();
		int available = height - getPaddingTop() - getPaddingBottom();
		int y = (int) event.getY();
		float scale;
		if (y > height - getPaddingBottom()) {
			scale = 0.0f;
		} else if (y < getPaddingTop()) {
			scale = 1.0f;
		} else {
			// With height 200 and 10 px padding, available is 180. A touch at y 100 gives (190 -
			// 100) / 180 = 0.5, which with max 12 is progress 6.
			scale = (float) (height - getPaddingBottom() - y) / (float) available;
		}
		// The product is truncated, so a point just below a step boundary gives the lower step.
		setProgress((int) (scale * getMax()), true);
	}
}
