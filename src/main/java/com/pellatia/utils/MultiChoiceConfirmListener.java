package com.pellatia.utils;

import android.content.DialogInterface;

final class MultiChoiceConfirmListener implements DialogInterface.OnClickListener 
{
	MultiChoiceConfirmListener(BrowseState state) 
	{
		this.owner = state;
	}
	/**
	 * Reports each selected item with status 6; checked must be at least as long as items.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) 
	{
		for (int i = 0; i < owner.items.length; i++)
		{
			if (owner.checked[i] && owner.statusCallback != null)
			{
				owner.statusCallback.onStatus(owner.items[i].toString(), 6);
			}
		}
	}
	
	private BrowseState owner;
}
