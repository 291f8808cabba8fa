package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.LastPlayedPrefs;

/**
 * Handles taps in the track picker, where row 0 checks or clears all other rows.
 */
final class FavoriteAddItemClick
            implements AdapterView.OnItemClickListener
{
    FavoriteAddItemClick(FavoriteAddUI favadd)
    {
        effectUi = favadd;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int s, long id)
    {
        FavoriteAddHolder tag   = (FavoriteAddHolder)view.getTag();
        int index   = s;
        int trackId = FavoriteAddUI.pendingTrackId;
        // The row at pendingTrackId holds the locked track and ignores taps.
        if (index==trackId) return;
        FavoriteAddHolder items  = null;
        boolean isChecked;
        // Every other row gets the opposite of row 0's old state, except the locked row and the
        // last-played track of this playlist.
        if (index==0)
        {   int trckid = LastPlayedPrefs.getIntPref("lptTrackId", FavoriteAddUI.prefs);
            String pLN = LastPlayedPrefs.getStringPref("PlayListName", FavoriteAddUI.prefs);
            int n=FavoriteAddUI.checkedList.size();
            isChecked=tag.checkBox.isChecked();
            tag.checkBox.setChecked(!isChecked);
            for (int i = 0; i < n; i++) {
                if (i==FavoriteAddUI.pendingTrackId) continue;
                if ((trckid == ((Integer)FavoriteAddUI.trackIdList.get(i)).intValue())&&(pLN.compareTo(FavoriteAddUI.playlistName) == 0)) {   }
                else  {
                    // Only rows with a child view at that index get their checkbox set, while
                    // checkedList is updated for every row.
                    View view2 = parent.getChildAt(i);

                    if (view2 != null) {
                        if ((items=(FavoriteAddHolder)view2.getTag())
                            !=null)
               {                       items.checkBox.setChecked(!isChecked);

                }
                    }
                    FavoriteAddUI.checkedList.set(i, !isChecked);
                }
            }

        } else {
            isChecked=tag.checkBox.isChecked();
            tag.checkBox.setChecked(!isChecked);
            FavoriteAddUI.checkedList.set(index, !isChecked);
            effectUi.syncSelectAllCheckbox();
        }
    }

    private FavoriteAddUI effectUi;
}
