/*
 * Backs the list for choosing tracks for a favourites playlist. All data comes from static fields
 * of FavoriteAddUI: trackIdList gives the rows and checkedList the checkbox states. trackInfo is a
 * shared buffer that each title lookup overwrites. Row 0 is a check-all row, and every later row
 * shows one track title. In modify mode, the row with the last-played track of this playlist is
 * locked, and its position goes to FavoriteAddUI.lockedPosition for the click handler.
 */
package com.pellatia.library;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.LastPlayedPrefs;

final class FavoriteAddAdapter extends BaseAdapter
{
    public FavoriteAddAdapter(Context context)
    {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount()
    {
        // The count includes row 0, so trackIdList and checkedList need an entry at index 0 as
        // well as one per track.
        return FavoriteAddUI.trackIdList.size( );
    }

    @Override
    public final Object getItem(int position)
    {
        // The item is the position boxed as an Integer, not the track.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup group)
    {
        // The new holder is used only for a freshly inflated row; a recycled row swaps it for the
        // holder stored in its tag.
        FavoriteAddHolder holder=new FavoriteAddHolder() ;
        if (view == null)
        {
            view = inflater.inflate(R.layout.fav_tracklist, null);

            holder.checkBox = (CheckBox)view.findViewById(R.id.favadd_checkbox);
            holder.titleView = (TextView)view.findViewById(R.id.favadd_title);
            holder.imageView= (ImageView)view.findViewById(R.id.favadd_image);
            view.setTag(holder);
        } else   holder = (FavoriteAddHolder)view.getTag();
        if (position == 0) {
             holder.titleView.setText(R.string.strCheckAll);
        }
        else {
            // GetTrackInfo fills the shared FavoriteAddUI.trackInfo, and its title is read at
            // once, before the next row overwrites it.
            FavoriteAddUI.commandFramework.Pellatia_Command_GetTrackInfo((Integer)FavoriteAddUI.trackIdList.get(position), FavoriteAddUI.trackInfo);
            holder.titleView.setText(FavoriteAddUI.trackInfo.m_sTitle);
            // In modify mode, the last-played track of this playlist gets a disabled checkbox. Its
            // position goes to lockedPosition, and the click handler skips that row.
            if (FavoriteAddUI.modifyMode)  {
                int lastPlayedTrackId = LastPlayedPrefs.getIntPref("lptTrackId", FavoriteAddUI.prefs);
                String lastPlayedList =	LastPlayedPrefs.getStringPref("PlayListName", FavoriteAddUI.prefs);
                // A row is locked only when its track id matches the saved last-played id and the
                // saved playlist name equals this one under case-sensitive compareTo.
                if (!((lastPlayedTrackId == (Integer)FavoriteAddUI.trackIdList.get(position)) && (lastPlayedList.compareTo(FavoriteAddUI.playlistName) == 0)))
                    holder.checkBox.setEnabled(true);
                else {
                    holder.checkBox.setEnabled(false);
                    FavoriteAddUI.lockedPosition = position;
                }
            }
       }
        holder.imageView.setImageResource(R.drawable.dlg_title_playlist);
        // The checked state always comes from checkedList, not from the recycled view, so a reused
        // row shows its own position's state.
        holder.checkBox.setChecked((Boolean)FavoriteAddUI.checkedList.get(position));
        holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }

    private LayoutInflater inflater;

}
