package com.pellatia.utils;

import android.view.View;

final class ItemClickListener2 implements View.OnClickListener
{
	ItemClickListener2(BrowseState owner, CommandEvent m)
	{
		this.owner = owner;
		item = m;
	}
	
	/**
	 * resultCallback must be set; the view refreshes after it only when refreshOnClick is true.
	 */
	@Override
	public final void onClick (View v) 
	{
		owner.resultCallback.onResult (item);
		if (owner.refreshOnClick)
			owner.refreshView();
	}
	
	private BrowseState owner;
	private CommandEvent item;
}
