package com.pellatia.utils;

import android.view.View;

final class ItemClickListener2 implements View.OnClickListener
{
	ItemClickListener2(BrowseState owner, CommandEvent item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * resultCallback must be set; the menu is hidden after it only when hideOnClick is set.
	 */
	@Override
	public final void onClick (View v) 
	{
		owner.resultCallback.onResult (item);
		if (owner.hideOnClick)
			owner.hideMenu();
	}
	
	private BrowseState owner;
	private CommandEvent item;
}
