/*
 * Handles taps in the track-selection list by toggling checkboxes and keeping
 * FavoriteAddUI.checkedList in step. A tap on row 0 gives every changeable row the inverse of the
 * check-all box's old state. A tap on any other row flips only that row and then syncs the
 * check-all box.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.LastPlayedPrefs;

final class FavoriteAddItemClick
            implements AdapterView.OnItemClickListener
{
    FavoriteAddItemClick(FavoriteAddUI favadd)
    {
        favoriteAddUi = favadd;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // view is the tapped row, so its tag is that row's holder.
        FavoriteAddHolder tag   = (FavoriteAddHolder)view.getTag();
        // The row at lockedPosition holds the locked track and ignores taps.
        if (position==FavoriteAddUI.lockedPosition) return;
        FavoriteAddHolder rowHolder  = null;
        boolean isChecked;
        if (position==0)
        {   int lastPlayedTrackId = LastPlayedPrefs.getIntPref("lptTrackId", FavoriteAddUI.prefs);
            String lastPlayedList = LastPlayedPrefs.getStringPref("PlayListName", FavoriteAddUI.prefs);
            int n=FavoriteAddUI.checkedList.size();
            // The new state for all rows is the inverse of the check-all box before the tap, so an
            // unchecked box makes every changeable row checked.
            isChecked=tag.checkBox.isChecked();
            tag.checkBox.setChecked(!isChecked);
            for (int i = 0; i < n; i++) {
                // The row at lockedPosition, and any row with the last-played track of this
                // playlist, keep their state.
                if (i==FavoriteAddUI.lockedPosition) continue;
                if ((lastPlayedTrackId == ((Integer)FavoriteAddUI.trackIdList.get(i)).intValue())&&(lastPlayedList.compareTo(FavoriteAddUI.playlistName) == 0)) {   }
                else  {
                    // Only rows with a child view at that position get their checkbox set, while
                    // checkedList is updated for every row.
                    View rowView = parent.getChildAt(i);

                    if (rowView != null) {
                        if ((rowHolder=(FavoriteAddHolder)rowView.getTag())
                            !=null)
               {                       rowHolder.checkBox.setChecked(!isChecked);

                }
                    }
                    FavoriteAddUI.checkedList.set(i, !isChecked);
                }
            }

        } else {
            isChecked=tag.checkBox.isChecked();
            tag.checkBox.setChecked(!isChecked);
            // checkedList is updated along with the view because the adapter redraws rows from the
            // list.
            FavoriteAddUI.checkedList.set(position, !isChecked);
            // The check-all box is synced only after a single-row toggle; a tap on row 0 sets its
            // own box directly.
            favoriteAddUi.syncSelectAllCheckbox();
        }
    }

    private FavoriteAddUI favoriteAddUi;
}
