package com.pellatia.library;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

/**
 * Removes the long-pressed track from the list unless it is the last-played track from this same
 * list.
 */
final class FavoriteTrackDeleteClick
            implements View.OnClickListener
{
    FavoriteTrackDeleteClick(FavoriteTrackListUI favoriteTrackListUI)
    {
        trackUi = favoriteTrackListUI;
    }

    @Override
    public final void onClick(View view)
    {
        // A fling-remove comes without a popup.
        if (trackUi.helper != null)
        trackUi.helper.popupWindow.dismiss();
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackCount(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName);
        int [] logTrackHandle=new int[1],logTrackID=new int[1];

        if (trackUi.menu.isMenuShown())
            trackUi.menu.hideMenu();

        // Fetches the handle of the one track at selectedIndex.
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, trackUi.selectedIndex, 1, logTrackHandle,logTrackID);

        // The same info field is read for this track and for the last-played one so the two can be
        // compared as strings.
        String s = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(logTrackHandle[0], 10, "");
        String s1 = "";
        String s2 = "";
        // Without a last-played record, s1 and s2 stay empty.
        if(LastPlayedPrefs.hasLastPlayed(trackUi.preferences))
        {
            String s3 = trackUi.preferences.getString("lptTitle", "");
            int i = LastPlayedPrefs.getIntPref("lptTrackId", trackUi.preferences);
            s2 = LastPlayedPrefs.getStringPref("PlayListName", trackUi.preferences);
            s1 = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(i, 10, s3);
        }
        // Removal is refused only when the track matches the last-played one and that track was
        // played from this list.
        if(s1.compareTo(s) != 0)
        {
            FavoriteTrackListUI.commandFramework.Pellatia_Command_RemoveTrackFromFavoriteList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, logTrackHandle[0], trackUi.selectedIndex);

            trackUi.onResume();
        }
        else if(s2.compareTo(FavoriteTrackListUI.playListName) != 0)
        {
            FavoriteTrackListUI.commandFramework.Pellatia_Command_RemoveTrackFromFavoriteList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, logTrackHandle[0], trackUi.selectedIndex);

            trackUi.onResume();
        }
        else
        {
            // The track that is currently playing may not be removed
            Toast.makeText(trackUi, trackUi.getString(R.string.strWarningDelete), Toast.LENGTH_SHORT).show();
        }
    }

    private FavoriteTrackListUI trackUi;
}
