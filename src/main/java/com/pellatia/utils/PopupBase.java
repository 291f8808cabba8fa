package com.pellatia.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window anchored to a view. Subclasses set the content view, call prepare and then show
 * popupWindow themselves; a touch outside the popup dismisses it.
 */
public class PopupBase
{
	protected final View anchorView;
	public final PopupWindow popupWindow;
	protected final WindowManager windowManager;
	private View root;

	public PopupBase(View anchor)
	{
		anchorView = anchor;
		popupWindow = new PopupWindow(anchor.getContext());
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Must run before every show. The empty background lets a touch outside dismiss the popup.
	 */
	protected final void prepare()
	{
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(root);
	}

	public final void setContentView(View root)
	{
		this.root = root;
		popupWindow.setContentView(root);
	}
}
