package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Remove callback that only traces and leaves every list unchanged.
 */
final class FavoriteTrackRemoveListener
    implements RemoveListener
{

    FavoriteTrackRemoveListener()
    {
    }

    @Override
    public final void onItemSelected(int which)
    {
         new StringBuilder("FavoriteTrackListView:;TouchListView :: Remove, which=").append(which);
        CTrackInfo.trace();
    }
}
