/*
 * Confirms the track selection by collecting the ids of the checked rows. If none is checked it
 * shows a warning; otherwise it returns the ids to the caller with result code 1000 and finishes
 * the screen.
 */
package com.pellatia.library;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

final class FavoriteAddConfirm
            implements View.OnClickListener
{
    FavoriteAddConfirm(FavoriteAddUI favadd)
    {
        favoriteAddUi = favadd;
    }

    @Override
    public final void onClick(View view)
    {
        int	listsize= FavoriteAddUI.trackIdList.size();
        int index   = 0;
        // Starting at 1 skips the check-all row. Checked ids are packed to the front of trackIds,
        // which needs room for listsize minus one. With rows 1 and 3 of four checked, trackIds
        // gets those two ids and index ends at 2.
        for (int i = 1; i < listsize; i++)
        {
            if (((Boolean)FavoriteAddUI.checkedList.get(i)))
            {
                FavoriteAddUI.trackIds[index] = ((Integer)FavoriteAddUI.trackIdList.get(i)).intValue();
                index++;
            }
        }
        // Check whether any track is checked or not
        if (index == 0)
        {
            Toast.makeText(favoriteAddUi.getApplicationContext(), R.string.strWarningNoTrackSelected, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent i = new Intent();
            i.putExtra("FavListName", FavoriteAddUI.playlistName);
            i.putExtra("FavTrackIds", FavoriteAddUI.trackIds);
            // FavTrackCount tells the receiver how many leading entries of FavTrackIds are filled.
            i.putExtra("FavTrackCount", index);
            favoriteAddUi.setResult(1000, i);
            favoriteAddUi.finish();
        }
    }

    private FavoriteAddUI favoriteAddUi;
}
