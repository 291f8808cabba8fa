/*
 * Builds a grid model of the current playlist's level-0 entries from the native command framework
 * in the constructor, and shows only entries whose tab preference is enabled. Each entry becomes a
 * GridItem with its track id, parent key and an "album (count)" label. Every item goes into items,
 * and enabled ones also into selectedItems, which is what getCount and getView use. getView sizes
 * each icon from the display size and orientation, sets the label and picks the image by
 * playListId.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

import java.util.ArrayList;
import java.util.List;

public final class AudioGridAdapter extends BaseAdapter
{
    private Audio activity;
    private Context context;
    private List items;

    /**
     * Positions given to getView index this list, not items.
     */
    List selectedItems;

    public AudioGridAdapter(Audio a, Context c)
    {
        activity = a;
        context = c;

        @SuppressWarnings("unused")
        String[] subList = a.getResources().getStringArray(R.array.strarrSubList);

        items = new ArrayList();
        selectedItems = new ArrayList();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // This is the level-0 query. The later call passes a parent key and level 1 in the last
        // two arguments.
        int mlCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackCount(activity.playListId,
                activity.playListName, 0, 0);

        CTrackInfo.trace();

        if (mlCount > 0)
        {
            int[] pTracks = new int[mlCount];
            int[] pCounts = new int[mlCount];

            int realCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackList(activity.playListId,
                    activity.playListName, 0, 0, mlCount, 0, pTracks, pCounts);

            for (int i = 0; i < realCount; i++)
            {
                GridItem item = new GridItem();
                // Preference keys follow entry order from 1, so the first entry reads prefKeyTab1.
                // A missing key counts as enabled.
                item.enabled = prefs.getBoolean("prefKeyTab" + (i + 1), true);

                CTrackInfo info = new CTrackInfo();
                activity.commandFramework.Pellatia_Command_GetTrackInfo(pTracks[i], info);

                // Counts the items under this entry's key at level 1, which is the number shown in
                // the label.
                int itemCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
                        activity.playListId, activity.playListName, pCounts[i], 1);

                // The label is the album tag plus that count, e.g. "Album (5)". With a count of 0
                // or less it is null.
                if (itemCount == 1)
                {
                    item.text = info.m_sAlbum + " (" + itemCount + ")";
                }
                else if (itemCount > 1)
                {
                    item.text = info.m_sAlbum + " (" + itemCount + ")";
                }
                else
                {
                    item.text = null;
                }

                item.trackIndex = pTracks[i];
                item.parentId = pCounts[i];

                items.add(item);

                if (item.enabled)
                {
                    selectedItems.add(item);
                }
            }
        }
    }

    public int getCount()
    {
        CTrackInfo.trace();
        return selectedItems.size();
    }

    /**
     * Returns the position itself, not the GridItem.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridViewHolder holder;
        // Holder pattern: only a new cell looks up its views and stores them in its tag, and
        // recycled cells read them back.
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.audio, null);
            holder = new GridViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.audio_text);
            holder.icon = (ImageView) convertView.findViewById(R.id.audio_image);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GridViewHolder) convertView.getTag();
        }

        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Rotation 90 or 270 gives width W/4 and height H/4 - 15. Otherwise the width is W/2 and
        // the height (H - H/2)/2 - 30. Example: a 800x1280 display in portrait gives 400 x 290,
        // and 1280x800 in landscape gives 320 x 185.
        if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270)
        {
            height = display.getHeight() / 4 - 15;
            width = display.getWidth() / 4;
        }
        else
        {
            height = (display.getHeight() - display.getHeight() / 2) / 2 - 30;
            width = display.getWidth() / 2;
        }

        holder.icon.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // position indexes selectedItems, so only enabled entries are drawn.
        GridItem item = (GridItem) selectedItems.get(position);
        holder.title.setText(item.text);

        String filePath = activity.commandFramework.Pellatia_Command_GetTrackInfo(item.trackIndex, 7,
                "");

        // For id 2, art comes from the track's file path, with headerBitmap used when the path is
        // null, empty or fails to load. Id 3 always shows headerBitmap, and other ids set no image
        // here.
        if (activity.playListId == 2)
        {
            if (filePath == null)
            {
                holder.icon.setImageBitmap(Audio.headerBitmap);
            }
            else if (filePath.length() == 0)
            {
                holder.icon.setImageBitmap(Audio.headerBitmap);
            }
            else if (!CTrackInfo.loadAlbumArt(context, filePath, holder.icon))
            {
                holder.icon.setImageBitmap(Audio.headerBitmap);
            }
        }
        else if (activity.playListId == 3)
        {
            holder.icon.setImageBitmap(Audio.headerBitmap);
        }

        CTrackInfo.trace();
        return convertView;
    }
}
