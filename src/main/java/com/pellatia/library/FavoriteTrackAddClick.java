/*
 * Shows details for the long-pressed playlist track. It closes the action popup, looks up the
 * track handle at selectedIndex in the current favourites playlist and opens its details through a
 * BrowseState.
 */
package com.pellatia.library;

import android.view.View;

import com.pellatia.utils.BrowseState;

final class FavoriteTrackAddClick
            implements View.OnClickListener
{
    FavoriteTrackAddClick(FavoriteTrackListUI favoriteTrackListUI)
    {
        trackUi = favoriteTrackListUI;
    }

    @Override
    public final void onClick(View view)
    {
        int [] trackHandle=new int[1],idType=new int[1];
        trackUi.actionPopup.popupWindow.dismiss();
        BrowseState browseState = new BrowseState(13, trackUi);
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackCount(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName);
        // Asks for one track starting at selectedIndex, and its handle comes back in
        // trackHandle[0].
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, trackUi.selectedIndex, 1, trackHandle,idType);
        browseState.setTrackId(trackHandle[0]);
        browseState.showTrackDetails();
    }

    private FavoriteTrackListUI trackUi;
}
