package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Remove callback of the track list: the flung row is removed as by the Remove action.
 */
final class FavoriteTrackRemoveListener
    implements OnItemSelectListener
{

    FavoriteTrackRemoveListener(FavoriteTrackListUI trackUi)
    {
        this.trackUi = trackUi;
    }

    @Override
    public final void onItemSelected(int which)
    {
        CTrackInfo.trace();
        trackUi.selectedIndex = which;
        new FavoriteTrackDeleteClick(trackUi).onClick(trackUi.trackList);
    }

    private FavoriteTrackListUI trackUi;
}
