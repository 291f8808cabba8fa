package com.pellatia.utils;

import android.content.Context;

import com.pellatia.ap.lite.R;

final class PlaylistChoiceListener implements SelectionListener 
{
	PlaylistChoiceListener(BrowseState owner, String[] names, int[] ids) 
	{
		this.owner = owner;
		this.names = names;
		this.ids = ids;
	}
	/**
	 * Result 0 creates a favorites list named from names and ids[0] and adds menu item 5; any
	 * other result runs AddFavUpdateTask for that index.
	 */
	@Override
	public final void onSelected(int result) 
	{
		if (result == 0)
		{
			owner.addToFavorites(BrowseState.buildFavoriteListName("Favorite_List_", names, ids [0]));
			owner.addMenuItem(5, 
					R.string.menuAddToFav, R.string.menuAddToFav);
		}
		else 
		{
			owner.selectedIndex = result;
			new AddFavUpdateTask (owner).execute(new Context[]{owner.activity});
		}
	}
	private BrowseState owner;
	private String[] names;
	private int[] ids;
}
