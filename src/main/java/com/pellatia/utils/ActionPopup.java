package com.pellatia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;

import java.util.ArrayList;

/**
 * Popup window, shows action list as icon and text.
 * 
 */
public final class ActionPopup 
	extends PopupBase 
{	
	/**
	 * Values for arrowPosition; ANIM_AUTO makes applyAnimationStyle leave the window's animation
	 * style unchanged.
	 */
	private static final int ANIM_GROW_FROM_LEFT   = 1;
	private static final int ANIM_GROW_FROM_RIGHT  = 2;
	private static final int ANIM_GROW_FROM_CENTER = 3;
	private static final int ANIM_AUTO             = 4;

	/**
	 * Constructor
	 * 
	 * @param anchor  Anchor view
	 */
	public ActionPopup(View anchor) {
		super(anchor);
		
		context   	 = anchor.getContext();
		inflater  	 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so both show methods set its layout params explicitly before
		// measuring it.
		popupView 	 = (ViewGroup) inflater.inflate(R.layout.quickaction, null);
		setContentView(popupView);
		
		showAnimation = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);
		showAnimation.setInterpolator(new RailInterpolator());
		// addActionItems inserts one view per action into this container, and the show animation
		// runs on it.
		trackContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
		
		arrowPosition = ANIM_AUTO;
		animate       = true;
	}	
	
	/**
	 * Sets animation style
	 *
	 * @param arrowPointDown animation style
	 */
	private void applyAnimationStyle(boolean arrowPointDown) {
		switch (arrowPosition) 
		{
			case ANIM_GROW_FROM_LEFT:
				popupWindow.setAnimationStyle((arrowPointDown) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
				break;
	
			case ANIM_GROW_FROM_RIGHT:
				popupWindow.setAnimationStyle((arrowPointDown) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
	
			case ANIM_GROW_FROM_CENTER:
				popupWindow.setAnimationStyle((arrowPointDown) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
			
			case ANIM_AUTO:
				break;
		}
	}
	
	/**
	 * Expects one of the ANIM_ constants and only takes effect if called before a show method.
	 */
	public final void setArrowPosition(int arrowPos) {
		
		arrowPosition = arrowPos;
		return;
	}
	
	/**
	 * Add action item
	 *
	 * @param action  {@link QuickAction}
	 */	
	public final void addAction(QuickAction action) {
		
		// Actions are only stored here; their views are built when showAbove or showBeside runs.
		items.add(action);
	}
	
	
	/**
	 * Builds one row per action in list order, in place of the rows of an earlier show; a null icon
	 * or null text hides that part of the row.
	 */
	private void addActionItems() {
		int index = 0;
		int offset = 0;
		
		trackContainer.removeAllViews();
		while (index < items.size()) 
		{			
			String title   = items.get(index).getTitle();
			Drawable icon  = items.get(index).getIcon();		
			View.OnClickListener listener = items.get(index).getOnClickListener();
		
			LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);
			ImageView img 		= (ImageView) container.findViewById(R.id.icon);
			TextView txt_title 	= (TextView) container.findViewById(R.id.title);
		
			if (icon != null) {
				img.setImageDrawable(icon);
			} 
			else {
				img.setVisibility(View.GONE);
			}
		
			if (title != null) {
				txt_title.setText(title);
				// The title gets the listener as well, so a tap on the text runs the action too.
				txt_title.setOnClickListener(listener);
			} 
		
			else {
				txt_title.setVisibility(View.GONE);
			}
		
			// With a null listener the row is still focusable and clickable but does nothing when
			// tapped.
			if (listener != null) {
				container.setOnClickListener(listener);
			}
		
			container.setFocusable(true);
			container.setClickable(true);
		
			// offset always equals index, so rows appear in the order the actions were added.
			trackContainer.addView(container, offset);
			index++;
			offset++;
		}
	}

	/**
	 * Show popup window. Popup is automatically positioned, on top or bottom the anchor view.
	 */	
	public final void showAbove() {
		prepare();

		int xPos, yPos;
		int[] location = new int[2];
		
		anchorView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());

		addActionItems();
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight 		 = popupView.getMeasuredHeight();
		
		xPos             = 0;
		// Starts directly above the anchor; e.g. anchor top 500 and popup height 120 give yPos
		// 380.
		yPos 			 = anchorRect.top - rootHeight;

		boolean arrowPointDown = true;

		//check for space before displaying on top of the anchor, else display below
		if ((rootHeight*2 + yPos) > anchorRect.bottom) {
			// The test reduces to popup height > anchor height; e.g. anchor 500 to 560 with popup
			// 120 gives 620 > 560, so the popup top aligns with the anchor top.
			yPos = anchorRect.top;
			arrowPointDown = true;
		} 
		else if (yPos < anchorRect.top) {
			// Only reached when the popup is no taller than the anchor; then yPos < top holds for
			// any positive height, so the popup goes below.
			yPos = anchorRect.bottom;
			arrowPointDown = false;
		}
       
        //not enough room above the anchor, display below        
        if (rootHeight > anchorRect.top)
        {
        	// This runs last and overrides both branches above; e.g. anchor top 100 with popup
        	// height 120 always puts it below.
        	yPos = anchorRect.bottom;
        	arrowPointDown = false;
        }
        
       
        // The style must be set before showAtLocation to apply to this showing.
        applyAnimationStyle(arrowPointDown);

		// With no gravity, xPos and yPos are offsets from the screen's top-left corner.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
		
		if (animate)
		{
			trackContainer.startAnimation(showAnimation);
		}
	}
	
	/**
	 * Same vertical placement as showAbove, but the popup is aligned to the anchor's left edge and
	 * shifted left to stay on screen.
	 */
	public final void showBeside() {
		prepare();

		int xPos, yPos;
		int[] location = new int[2];
		
		anchorView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());
		addActionItems();
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = popupView.getMeasuredWidth();
		int rootHeight 		 = popupView.getMeasuredHeight();
		
		// Screen width bounds xPos; e.g. screen 720, anchor left 600, popup 200 wide: only 120
		// fits, so xPos becomes 520.
		int rootScreenWidth = windowManager.getDefaultDisplay().getWidth();
		
        CTrackInfo.trace();
		
		//keep the popup inside the screen horizontally
		xPos = (rootScreenWidth - anchorRect.left > rootWidth) ? anchorRect.left : rootScreenWidth - rootWidth;
		
		yPos 			 = anchorRect.top - rootHeight;

		boolean arrowPointDown = true;

		//check for space before displaying on top of the anchor, else display below
		if ((rootHeight*2 + yPos) > anchorRect.bottom) {
			yPos = anchorRect.top;
			arrowPointDown = true;
		} 
		else if (yPos < anchorRect.top) {
			yPos = anchorRect.bottom;
			arrowPointDown = false;
		}
       
        //not enough room above the anchor, display below        
        if (rootHeight > anchorRect.top)
        {
        	yPos = anchorRect.bottom;
        	arrowPointDown = false;
        }
        
       
        applyAnimationStyle(arrowPointDown);

		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
		
		if (animate)
		{
			trackContainer.startAnimation(showAnimation);
		}
	}
	
	private final Context  	 context;
	private final LayoutInflater inflater;
	private final View 		 popupView;
	private final Animation	 showAnimation;
	private ViewGroup            trackContainer;

	private int 		  arrowPosition;
	private boolean 	  animate; 
	private ArrayList<QuickAction> items 			= new ArrayList<QuickAction>();
	
}
