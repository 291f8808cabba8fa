/*
 * A LinearLayout that hands key presses to its LockScreen and writes focus and visibility changes
 * to the debug log under the tag "Info.LockScreen". The logging overrides still call the
 * superclass, so normal view behavior is kept.
 */
package com.pellatia.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

final class LockScreenLayout extends LinearLayout {
	private LockScreen screen;


	LockScreenLayout(LockScreen lockscreen, Context context) {
		super(context);
		screen = lockscreen;
	}

	@Override
	protected final void onFocusChanged(boolean hasWindowFocus, int direction,
			Rect previouslyFocusedRect) {
		Log.d("Info.LockScreen", (new StringBuilder("Focus changed: "))
				.append(hasWindowFocus)
				.append(" ")
				.append(direction)
				.append(" ")
				.append(previouslyFocusedRect).toString());
		super.onFocusChanged(hasWindowFocus, direction, previouslyFocusedRect);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The LockScreen's return value decides whether the key is consumed; the superclass key
		// handler is not called.
		return screen.onKeyDown(keyCode, event);
	}

	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d("Info.LockScreen",
				(new StringBuilder("Window focus changed: ")).append(
						hasWindowFocus).toString());
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		Log.d("Info.LockScreen",
				(new StringBuilder("Window visibility changed: ")).append(
						visibility).toString());
		super.onWindowVisibilityChanged(visibility);
	}
}
