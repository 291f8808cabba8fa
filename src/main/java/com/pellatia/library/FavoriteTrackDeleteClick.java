/*
 * Removes the selected track from the current favourites playlist. When the track is the
 * last-played track of this same playlist, it shows a warning instead. The popup and menu close
 * first; then the track handle at selectedIndex is fetched and its info string compared with that
 * of the saved last-played track.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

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
        if (trackUi.actionPopup != null)
        trackUi.actionPopup.popupWindow.dismiss();
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackCount(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName);
        int [] trackHandle=new int[1],idType=new int[1];

        if (trackUi.menu.isMenuShown())
            trackUi.menu.hideMenu();

        // Fetches one track starting at selectedIndex, and its handle comes back in
        // trackHandle[0].
        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, trackUi.selectedIndex, 1, trackHandle,idType);

        // Both info strings come from the same GetTrackInfo request with code 10, so they can be
        // compared directly.
        String selectedInfo = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(trackHandle[0], 10, "");
        String lastPlayedInfo = "";
        String lastPlayedList = "";
        // Without a last-played record, lastPlayedInfo and lastPlayedList stay empty.
        if(LastPlayedPrefs.hasLastPlayed(trackUi.prefs))
        {
            String lastPlayedTitle = trackUi.prefs.getString("lptTitle", "");
            int lastPlayedTrackId = LastPlayedPrefs.getIntPref("lptTrackId", trackUi.prefs);
            lastPlayedList = LastPlayedPrefs.getStringPref("PlayListName", trackUi.prefs);
            lastPlayedInfo = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackInfo(lastPlayedTrackId, 10, lastPlayedTitle);
        }
        // Removal goes ahead if the two tracks differ or if the last-played list is another
        // playlist. So the same track, last played from a different list, can still be removed
        // here.
        if(lastPlayedInfo.compareTo(selectedInfo) != 0)
        {
            FavoriteTrackListUI.commandFramework.Pellatia_Command_RemoveTrackFromFavoriteList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, trackHandle[0], trackUi.selectedIndex);

            // onResume is called directly to reload the list after the change.
            trackUi.onResume();
        }
        else if(lastPlayedList.compareTo(FavoriteTrackListUI.playListName) != 0)
        {
            FavoriteTrackListUI.commandFramework.Pellatia_Command_RemoveTrackFromFavoriteList(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName, trackHandle[0], trackUi.selectedIndex);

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
