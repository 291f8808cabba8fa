package com.pellatia.utils;

import android.content.Context;

import com.pellatia.ap.lite.R;

final class PlaylistChoiceListener implements SelectionListener 
{
	PlaylistChoiceListener(BrowseState owner, String[] names, int[] count) 
	{
		this.owner = owner;
		this.names = names;
		this.count = count;
	}
	/**
	 * Result 0 asks for the name of a new favorites list, suggesting one made from names and
	 * count[0]; any other result runs AddFavUpdateTask for that index.
	 */
	@Override
	public final void onSelected(int result) 
	{
		if (result == 0)
		{
			owner.setLastUrl(BrowseState.uniqueName("Favorite_List_", names, count [0]));
			owner.showNameDialog(5, 
					R.string.menuAddToFav, R.string.menuAddToFav);
		}
		else 
		{
			owner.selectedIndex = result;
			new AddFavUpdateTask (owner, (byte) 0).execute(new Context[]{owner.context});
		}
	}
	private BrowseState owner;
	private String[] names;
	private int[] count;
}
