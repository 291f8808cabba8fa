/*
 * Lets the user reorder list rows by dragging the row's grabber view. On ACTION_DOWN over a
 * grabber, onInterceptTouchEvent takes a bitmap snapshot of the row, and startDragging shows it in
 * its own window. While floatView is set, onTouchEvent moves that window with dragView, picks the
 * drop position with getItemForPosition, resizes rows with doExpansion and scrolls near the edges.
 * On up or cancel it removes the float, reports dragPosition and hoverPosition to dropListener,
 * and restores every row's height.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellatia.styleable.Styleable;

/**
 * List whose rows can be dragged by their grabber view and dropped at another position. While a
 * row is dragged, a copy of it floats over the list and the row under it opens a gap. With
 * remove_mode fling (0), a fast fling to the right removes the dragged row.
 */
public class TouchListView extends ListView
{
	/**
	 * Compared with removeMode; the attribute's default of -1 never matches, so fling removal
	 * stays off unless remove_mode is set.
	 */
	static final int FLING = 0;

	/**
	 * Non-null only between startDragging and stopDragging; onTouchEvent handles the drag only
	 * then.
	 */
	ImageView floatView;
	Rect floatBounds = new Rect();
	OnItemSelectListener removeListener;
	int dragPosition;		// original position of the dragged row

	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private Bitmap dragBitmap;
	private int hoverPosition;	// position the dragged row would be dropped at
	private int dragPointY;		// touch offset within the dragged row
	/**
	 * The raw y minus the list-local y, so windowParams.y lands in screen coordinates.
	 */
	private int yOffset;		// offset of the list on the screen
	/**
	 * The list scrolls up while the finger is above upperBound and down while it is below
	 * lowerBound.
	 */
	private int upperBound;
	private int lowerBound;
	private int height;
	private int touchSlop;
	private GestureDetector gestureDetector;
	private OnItemMoveListener dropListener;

	private int itemHeightNormal;
	private int itemHeightExpanded;
	private int grabberId;
	private int dragndropBackgroundColor;
	private int removeMode;

	public TouchListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TouchListView, 0, 0);
		itemHeightNormal = a.getDimensionPixelSize(Styleable.TouchListView_normal_height, 0);
		// Defaults to the normal height, so without the attribute the drop gap does not grow.
		itemHeightExpanded = a.getDimensionPixelSize(Styleable.TouchListView_expanded_height, itemHeightNormal);
		grabberId = a.getResourceId(Styleable.TouchListView_grabber, -1);
		dragndropBackgroundColor = a.getColor(Styleable.TouchListView_dragndrop_background, 0x00000000);
		removeMode = a.getInt(Styleable.TouchListView_remove_mode, -1);
		a.recycle();
	}

	public final void setDropListener(OnItemMoveListener listener)
	{
		dropListener = listener;
	}

	public final void setRemoveListener(OnItemSelectListener listener)
	{
		removeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Created once, on the first intercepted event after a remove listener exists; it then
		// sees every event in onTouchEvent.
		if (removeListener != null && gestureDetector == null && removeMode == FLING) {
			gestureDetector = new GestureDetector(getContext(), new FlingGestureListener(this));
		}
		if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);
			if (itemnum != AdapterView.INVALID_POSITION) {
				View item = getChildAt(itemnum - getFirstVisiblePosition());
				dragPointY = y - item.getTop();
				// Stored before startDragging, which reads it to place the float.
				yOffset = ((int) ev.getRawY()) - y;
				View dragger = item.findViewById(grabberId);
				// A drag starts only on the grabber of the row.
				if (dragger != null && dragger.getLeft() < x && x < dragger.getRight()) {
					// createBitmap copies the cache, so the float owns a bitmap that stopDragging
					// can recycle after the cache is turned off.
					item.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					item.setDrawingCacheEnabled(false);
					startDragging(bitmap, y);
					dragPosition = itemnum;
					hoverPosition = itemnum;
					height = getHeight();
					// Keeps the bounds at least touchSlop from the start point. With height 900, y
					// 100 and slop 16, upperBound is min(84, 300) = 84, so the list does not
					// scroll until the finger moves up past 84.
					upperBound = Math.min(y - touchSlop, height / 3);
					lowerBound = Math.max(y + touchSlop, height * 2 / 3);
					return false;
				}
				// A touch on a row but off its grabber discards any leftover float.
				stopDragging();
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	// Row under the given point, also for the gap row and the rows made 1 pixel high.
	private int myPointToPosition(int x, int y)
	{
		Rect frame = new Rect();
		// Hit rects are used instead of pointToPosition, so rows shrunk to 1 pixel or expanded
		// into a gap still match.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return AdapterView.INVALID_POSITION;
	}

	private int getItemForPosition(int y)
	{
		// Measures from half a row above the float's top. With y 400, dragPointY 20 and normal
		// height 60, this gives 350. Rows at or above the dragged row count one further down. A
		// point below the last row stays INVALID_POSITION, which onTouchEvent ignores.
		int adjustedy = y - dragPointY - itemHeightNormal / 2;
		int pos = myPointToPosition(0, adjustedy);
		if (pos >= 0) {
			if (pos <= dragPosition) {
				pos += 1;
			}
		} else if (adjustedy < 0) {
			pos = 0;
		}
		return pos;
	}

	private void adjustScrollBounds(int y)
	{
		// Once the finger reaches the middle third, both bounds relax to the thirds, so the
		// slop-shifted start bounds apply only at first.
		if (y >= height / 3) {
			upperBound = height / 3;
		}
		if (y <= height * 2 / 3) {
			lowerBound = height * 2 / 3;
		}
	}

	/**
	 * Gives every row its normal height again and shows the dragged row.
	 */
	final void unExpandViews()
	{
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = itemHeightNormal;
			v.setLayoutParams(params);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the dragged row (1 pixel high once it has left its place) and opens a gap of the
	 * expanded height at the row it would be dropped at.
	 */
	private void doExpansion()
	{
		int childnum = hoverPosition - getFirstVisiblePosition();
		if (hoverPosition > dragPosition) {
			// When the drop position is below the original row, the gap falls on the next child.
			childnum++;
		}
		// Null when the dragged row has scrolled out of view; then no row matches and none is
		// hidden.
		View first = getChildAt(dragPosition - getFirstVisiblePosition());
		for (int i = 0; i < getChildCount(); i++) {
			View vv = getChildAt(i);
			int rowHeight = itemHeightNormal;
			int visibility = View.VISIBLE;
			if (vv.equals(first)) {
				// At its own position the row keeps its full height but is hidden, so its empty
				// slot is the gap.
				if (hoverPosition == dragPosition) {
					visibility = View.INVISIBLE;
				} else {
					rowHeight = 1;
				}
			} else if (i == childnum) {
				// The last position gets no expanded gap.
				if (hoverPosition < getCount() - 1) {
					rowHeight = itemHeightExpanded;
				}
			}
			ViewGroup.LayoutParams params = vv.getLayoutParams();
			params.height = rowHeight;
			vv.setLayoutParams(params);
			vv.setVisibility(visibility);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		if (dropListener != null && floatView != null) {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopDragging();
					// getItemForPosition can return getCount() when the last row is dragged onto
					// itself (pos + 1); the range check skips such a drop.
					if (hoverPosition >= 0 && hoverPosition < getCount()) {
						dropListener.onItemMoved(dragPosition, hoverPosition);
					}
					unExpandViews();
					break;

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					int y = (int) ev.getY();
					dragView(y);
					int itemnum = getItemForPosition(y);
					if (itemnum >= 0) {
						// ACTION_DOWN always applies the expansion; a move applies it only when
						// the drop position changes.
						if (action == MotionEvent.ACTION_DOWN || itemnum != hoverPosition) {
							hoverPosition = itemnum;
							doExpansion();
						}
						// Near the top or bottom edge the list scrolls, faster closer to the edge.
						int speed = 0;
						adjustScrollBounds(y);
						if (y > lowerBound) {
							// With height 900 and lowerBound 600, a finger below 750 scrolls 16
							// pixels per event, and between 600 and 750 it scrolls 4.
							speed = y > (height + lowerBound) / 2 ? 16 : 4;
						} else if (y < upperBound) {
							speed = y < upperBound / 2 ? -16 : -4;
						}
						if (speed != 0) {
							int ref = pointToPosition(0, height / 2);
							if (ref == AdapterView.INVALID_POSITION) {
								// If the middle point hits a divider, a point below it is tried.
								ref = pointToPosition(0, height / 2 + getDividerHeight() + 64);
							}
							View v = getChildAt(ref - getFirstVisiblePosition());
							if (v != null) {
								// Moving the reference row's top by -speed scrolls the content by
								// speed pixels.
								setSelectionFromTop(ref, v.getTop() - speed);
							}
						}
					}
					break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDragging(Bitmap bm, int y)
	{
		// Removes any float left from an earlier drag before a new one is added.
		stopDragging();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = 0;
		windowParams.y = y - dragPointY + yOffset;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the float to the list underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setBackgroundColor(dragndropBackgroundColor);
		v.setImageBitmap(bm);
		dragBitmap = bm;

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		floatView = v;
	}

	private void dragView(int y)
	{
		// Valid only after startDragging has set windowParams and floatView.
		windowParams.y = y - dragPointY + yOffset;
		windowManager.updateViewLayout(floatView, windowParams);
	}

	/**
	 * Does nothing when no drag is active, so the touch paths can call it freely.
	 */
	final void stopDragging()
	{
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView.setImageDrawable(null);
			floatView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}
}
