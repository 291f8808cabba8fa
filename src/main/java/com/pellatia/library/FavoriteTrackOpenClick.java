/*
 * Returns the long-pressed track to the calling screen. It builds a result intent naming the
 * player class, the playlist and the track, sets result code 999 and finishes.
 */
package com.pellatia.library;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class FavoriteTrackOpenClick
            implements View.OnClickListener
{
    FavoriteTrackOpenClick(FavoriteTrackListUI favoriteTrackListUI)
    {
        trackUi = favoriteTrackListUI;
    }

    @Override
    public final void onClick(View view)
    {

        FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackCount(FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName);
        CTrackInfo.trace();
		// The intent is kept in the static FavoriteTrackListUI.resultIntent rather than in a local
		// variable.
		FavoriteTrackListUI.resultIntent = new Intent();
		// CTrackInfo.getPlayerClassName picks the target class from the default shared preferences
		// and the playlist id.
		FavoriteTrackListUI.resultIntent.setClassName(trackUi.getString(R.string.strPackageName), CTrackInfo.getPlayerClassName(PreferenceManager.getDefaultSharedPreferences(trackUi), FavoriteTrackListUI.playListId));
		FavoriteTrackListUI.resultIntent.putExtra("PlayListId", FavoriteTrackListUI.playListId);
		FavoriteTrackListUI.resultIntent.putExtra("PlayListName", FavoriteTrackListUI.playListName);
        // The title comes from the holder of the long-pressed row, which was saved in
        // trackUi.pressedView.
        TrackViewHolder holder=(TrackViewHolder)trackUi.pressedView.getTag();
		FavoriteTrackListUI.resultIntent.putExtra("TrackTitle", holder.title.getText());
		FavoriteTrackListUI.resultIntent.putExtra("CallFromNotification", 0);
		// IndexNo is the row position saved by the long-press handler.
		FavoriteTrackListUI.resultIntent.putExtra("IndexNo", trackUi.selectedIndex);
		trackUi.setResult(999, FavoriteTrackListUI.resultIntent);
		trackUi.finish();

    }

    private FavoriteTrackListUI trackUi;
}
