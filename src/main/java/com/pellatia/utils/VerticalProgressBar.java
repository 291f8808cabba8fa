/*
 * Keeps a progress and a secondary progress as levels on a drawable that is drawn rotated, so the
 * fill grows upwards. The setters clamp the value and skip unchanged values. They then go through
 * refreshProgress, which calls update directly on the thread that built the view and otherwise
 * posts a ProgressRunnable to it. update sets the level of the matching layer and, for the main
 * progress only, calls the onProgressRefresh hook that subclasses override. onSizeChanged gives
 * the drawable bounds with width and height swapped, onDraw translates and rotates the canvas to
 * match, and the saved state carries both progress values.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.pellatia.styleable.Styleable;

/**
 * Progress bar that fills from the bottom up. The progress drawable is laid out horizontally and
 * drawn turned a quarter to the left, so the ordinary horizontal drawables can be used.
 */
public class VerticalProgressBar extends View
{
	/**
	 * Size limits for the drawable's content area, in pixels. The defaults of 24 and 48 apply
	 * unless the style gives other values.
	 */
	private int minWidth;
	private int maxWidth;
	private int minHeight;
	private int maxHeight;

	/**
	 * setProgress and setMax keep progress within 0..max. setMax clamps max itself at 0 or above.
	 */
	private int progress;
	private int secondaryProgress;
	private int max;

	Drawable progressDrawable;
	/**
	 * Id of the thread that ran the constructor. refreshProgress compares against it to choose
	 * between a direct update and a posted one.
	 */
	private long uiThreadId;
	/**
	 * A runnable kept for reuse. refreshProgress takes it and clears the field before posting it,
	 * instead of creating a new ProgressRunnable.
	 */
	ProgressRunnable pendingUpdate;

	public VerticalProgressBar(Context context)
	{
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.progressBarStyle);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// This is recorded before any setter runs, because setMax and setProgress below already
		// reach refreshProgress during construction.
		uiThreadId = Thread.currentThread().getId();
		minWidth = 24;
		maxWidth = 48;
		minHeight = 24;
		maxHeight = 48;
		max = 100;

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ProgressBar, defStyle, 0);
		Drawable drawable = a.getDrawable(Styleable.ProgressBar_android_progressDrawable);
		if (drawable != null) {
			setProgressDrawable(drawable);
		}
		// The width limits apply to the thin side, the height limits to the length of the bar.
		minWidth = a.getDimensionPixelSize(Styleable.ProgressBar_android_minWidth, minWidth);
		maxWidth = a.getDimensionPixelSize(Styleable.ProgressBar_android_maxWidth, maxWidth);
		minHeight = a.getDimensionPixelSize(Styleable.ProgressBar_android_minHeight, minHeight);
		maxHeight = a.getDimensionPixelSize(Styleable.ProgressBar_android_maxHeight, maxHeight);
		// The maximum is applied before the two progress values, so they are clamped against the
		// styled maximum rather than the default 100.
		setMax(a.getInt(Styleable.ProgressBar_android_max, max));
		setProgress(a.getInt(Styleable.ProgressBar_android_progress, progress));
		setSecondaryProgress(a.getInt(Styleable.ProgressBar_android_secondaryProgress, secondaryProgress));
		a.recycle();
	}

	public final void setProgressDrawable(Drawable d)
	{
		if (progressDrawable != null) {
			// Detaches the old drawable so its invalidations no longer reach this view.
			progressDrawable.setCallback(null);
		}
		if (d != null) {
			// With this view as callback, the drawable's redraw requests arrive here, and
			// verifyDrawable accepts them.
			d.setCallback(this);
		}
		progressDrawable = d;
		// postInvalidate, unlike invalidate, may be called from any thread.
		postInvalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		return who == progressDrawable || super.verifyDrawable(who);
	}

	/**
	 * Sets the drawable level of the layer with the given id (the whole drawable when it has no
	 * such layer). A change of the main progress is reported through onProgressRefresh.
	 */
	final synchronized void update(int id, int progress, boolean fromUser)
	{
		// The scale is the fraction of the maximum, and 0 when max is 0, which avoids a division
		// by zero. Drawable levels run 0..10000, so progress 30 of max 120 gives scale 0.25 and
		// level 2500.
		float scale = max > 0 ? (float) progress / (float) max : 0;
		Drawable d = progressDrawable;
		if (d != null) {
			Drawable layer = null;
			// Only a LayerDrawable can hold a layer with this id. For any other drawable, or a
			// missing layer, the whole drawable gets the level.
			if (d instanceof LayerDrawable) {
				layer = ((LayerDrawable) d).findDrawableByLayerId(id);
			}
			(layer != null ? layer : d).setLevel((int) (scale * 10000));
		} else {
			// Without a drawable there is no level to set, so the view is only redrawn.
			invalidate();
		}
		// Secondary progress changes never reach the hook.
		if (id == android.R.id.progress) {
			onProgressRefresh(scale, fromUser);
		}
	}

	/**
	 * Hook for subclasses, given the new scale and whether a user caused the change. It can run
	 * from this class's constructor, before a subclass has set its own fields.
	 */
	void onProgressRefresh(float scale, boolean fromUser)
	{
	}

	// Off the UI thread the update is posted, reusing the last runnable when there is one.
	private synchronized void refreshProgress(int id, int progress, boolean fromUser)
	{
		// Same thread as construction: apply at once. Any other thread posts the work to the
		// view's message queue.
		if (uiThreadId == Thread.currentThread().getId()) {
			update(id, progress, fromUser);
		} else {
			ProgressRunnable r;
			if (pendingUpdate != null) {
				r = pendingUpdate;
				pendingUpdate = null;
				// Retargets the kept runnable with the new values before posting it again.
				r.update(id, progress, fromUser);
			} else {
				r = new ProgressRunnable(this, id, progress, fromUser);
			}
			post(r);
		}
	}

	public synchronized void setProgress(int progress)
	{
		setProgress(progress, false);
	}

	// The value is clamped to 0..max; an unchanged value is not reported.
	synchronized void setProgress(int progress, boolean fromUser)
	{
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		if (progress != this.progress) {
			this.progress = progress;
			refreshProgress(android.R.id.progress, this.progress, fromUser);
		}
	}

	public synchronized void setSecondaryProgress(int secondaryProgress)
	{
		// Clamped like the main progress. It is always reported with fromUser false.
		if (secondaryProgress < 0) {
			secondaryProgress = 0;
		}
		if (secondaryProgress > max) {
			secondaryProgress = max;
		}
		if (secondaryProgress != this.secondaryProgress) {
			this.secondaryProgress = secondaryProgress;
			refreshProgress(android.R.id.secondaryProgress, this.secondaryProgress, false);
		}
	}

	public synchronized int getProgress()
	{
		return progress;
	}

	public synchronized int getMax()
	{
		return max;
	}

	public synchronized void setMax(int max)
	{
		// A negative maximum becomes 0, for which update uses a scale of 0.
		if (max < 0) {
			max = 0;
		}
		if (max != this.max) {
			this.max = max;
			postInvalidate();
			// progress is lowered directly, without setProgress. The refresh below runs even if
			// progress did not change, because the scale did.
			if (progress > max) {
				progress = max;
			}
			refreshProgress(android.R.id.progress, progress, false);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Turned drawable: its width runs along the height of the view.
		if (progressDrawable != null) {
			// For a view 40 wide and 200 high with 10 px padding on every side, the drawable gets
			// bounds 180 wide and 20 high.
			progressDrawable.setBounds(0, 0, h - getPaddingTop() - getPaddingBottom(), w - getPaddingLeft() - getPaddingRight());
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (progressDrawable != null) {
			canvas.save();
			// The origin moves to the bottom-left of the padded area. Rotating by -90 degrees then
			// points the drawable's x axis up and its y axis right, so the left end of the
			// drawable, where a level fill starts, sits at the bottom.
			canvas.translate(getPaddingLeft(), getHeight() - getPaddingBottom());
			canvas.rotate(-90);
			progressDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int dw = 0;
		int dh = 0;
		if (progressDrawable != null) {
			// The drawable's intrinsic height gives the view's width and its intrinsic width gives
			// the height, each clamped to its limits. A 200 by 8 drawable with the default limits
			// gives 24 wide and 48 high before padding. A drawable without an intrinsic size
			// reports -1, which ends at the minimum.
			dw = Math.max(minWidth, Math.min(maxWidth, progressDrawable.getIntrinsicHeight()));
			dh = Math.max(minHeight, Math.min(maxHeight, progressDrawable.getIntrinsicWidth()));
		}
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Only stateful drawables receive the view's state, such as pressed or enabled.
		if (progressDrawable != null && progressDrawable.isStateful()) {
			progressDrawable.setState(getDrawableState());
		}
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		// Only the two progress values are saved, not max. On restore they are clamped against
		// whatever maximum the view has by then.
		ViewSavedState ss = new ViewSavedState(super.onSaveInstanceState());
		ss.progress = progress;
		ss.secondaryProgress = secondaryProgress;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		ViewSavedState ss = (ViewSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Restoring goes through the setters, so the values are clamped and reported like any
		// other change.
		setProgress(ss.progress);
		setSecondaryProgress(ss.secondaryProgress);
	}
}
