/*
 * Builds a two-level model of the current playlist from the native command framework once, in the
 * constructor, and serves it to an ExpandableListView. Each level-0 entry becomes a PlaylistEntry.
 * Its info, read by callers as a TrackEntry, holds a track id for tags and art, the parent key in
 * count, and a title built from the artist, album or genre tag depending on playListId. Only when
 * playListId is 1 are level-1 children fetched into the group's tracks list. An empty playlist
 * makes the constructor warn and finish the activity. The getters read the built list, and the
 * view methods inflate or recycle rows and fill titles and, for children, album art.
 */
package com.pellatia.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

import java.util.ArrayList;
import java.util.List;

public final class ArtistExpandableAdapter extends BaseExpandableListAdapter
{

    private AudioArtistUI activity;
    private Context context;
    /**
     * Holds one PlaylistEntry per level-0 entry. It is filled only by the constructor.
     */
    private List groups = new ArrayList();

    ArtistExpandableAdapter(AudioArtistUI act, Context cont)
    {
        activity = act;
        context = cont;

        groups.clear();

        // This is the level-0 query. Later calls put a parent key (pCounts[i]) and a deeper level
        // (1 or 2) in the last two arguments, so these zeros ask for the top level.
        int mlCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackCount(AudioArtistUI.playListId,
                AudioArtistUI.playListName, 0, 0);

        CTrackInfo.trace();

        if (mlCount > 0)
        {
            // The arrays are sized from the count. The list call fills pTracks with track ids and
            // pCounts with each entry's key, and the loop is bounded by the count that call
            // returns, not by mlCount.
            int[] pTracks = new int[mlCount];
            int[] pCounts = new int[mlCount];

            int realCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackList(AudioArtistUI.playListId,
                    AudioArtistUI.playListName, 0, 0, mlCount, 0, pTracks, pCounts);

            for (int i = 0; i < realCount; i++)
            {
                CTrackInfo info = new CTrackInfo();
                // Fills info with the tags of the entry's track. The same CTrackInfo is reused for
                // this group's children below.
                activity.commandFramework.Pellatia_Command_GetTrackInfo(pTracks[i], info);

                // Counts the items under this key at level 1. The count is used in the group title
                // and, for id 1, to size the child arrays.
                int itemCount = activity.commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
                        AudioArtistUI.playListId, AudioArtistUI.playListName, pCounts[i], 1);

                PlaylistEntry groupEntry = new PlaylistEntry();
                // trackId is used for art and track info. count keeps the parent key that the
                // click listeners pass to the track list, play and add calls.
                groupEntry.info.trackId = pTracks[i];
                groupEntry.info.count = pCounts[i];

                if (AudioArtistUI.playListId == 1)
                {
                    if (itemCount > 0)
                    {
                        // Example: an artist with 3 level-1 items gives "Name (3 " + strAlbums +
                        // ")", while 1 item uses the singular strAlbum.
                        if (itemCount == 1)
                        {
                            groupEntry.info.title = info.m_sArtist
                                    + " ("
                                    + itemCount
                                    + " "
                                    + activity.getResources().getString(
                                            R.string.strAlbum) + ")";
                        }
                        else
                        {
                            groupEntry.info.title = info.m_sArtist
                                    + " ("
                                    + itemCount
                                    + " "
                                    + activity.getResources().getString(
                                            R.string.strAlbums) + ")";
                        }

                        // The child arrays are filled the same way as the top level, but with this
                        // group's key and level 1.
                        int[] cTracks = new int[itemCount];
                        int[] cCounts = new int[itemCount];

                        int realInnerCount = activity.commandFramework
                                .Pellatia_Command_GetMultiLevelTrackList(
                                        AudioArtistUI.playListId,
                                        AudioArtistUI.playListName,
                                        pCounts[i], 1,
                                        itemCount, 0, cTracks,
                                        cCounts);

                        for (int j = 0; j < realInnerCount; j++)
                        {
                            // Overwrites info with the child's tags. The group title is already
                            // built, so it keeps the artist tag.
                            activity.commandFramework.Pellatia_Command_GetTrackInfo(cTracks[j],
                                    info);
                            // Counts the level-2 items under the child's key. For a child with 12
                            // items the title becomes "Album (12)".
                            int itemInnerCount = activity.commandFramework
                                    .Pellatia_Command_GetMultiLevelTrackCount(
                                            AudioArtistUI.playListId,
                                            AudioArtistUI.playListName,
                                            cCounts[j], 2);
                            // Each child keeps its own track id for art lookup, and its key in
                            // count, which the listeners pass with level 2.
                            TrackEntry pltEntry = new TrackEntry();
                            pltEntry.trackId = cTracks[j];
                            pltEntry.count = cCounts[j];

                            if (itemInnerCount == 1)
                            {
                                pltEntry.title = info.m_sAlbum + " (" + itemInnerCount + ")";
                            }
                            else if (itemInnerCount > 1)
                            {
                                pltEntry.title = info.m_sAlbum + " (" + itemInnerCount + ")";
                            }

                            groupEntry.tracks.add(pltEntry);
                        }
                    }
                }
                else if (AudioArtistUI.playListId == 2)
                {
                    // For ids 2 and 3 nothing is added to tracks, so each group has no child rows.
                    // Titles use the album or genre tag with strSong or strSongs.
                    if (itemCount == 1)
                        groupEntry.info.title = info.m_sAlbum
                                + " ("
                                + itemCount
                                + " "
                                + activity.getResources().getString(
                                        R.string.strSong) + ")";
                    else if (itemCount > 1)
                        groupEntry.info.title = info.m_sAlbum
                                + " ("
                                + itemCount
                                + " "
                                + activity.getResources().getString(
                                        R.string.strSongs) + ")";
                }
                else if (AudioArtistUI.playListId == 3)
                {
                    if (itemCount == 1)
                    {
                        groupEntry.info.title = info.m_sGenre
                                + " ("
                                + itemCount
                                + " "
                                + activity.getResources().getString(
                                        R.string.strSong) + ")";
                    }
                    else if (itemCount > 1)
                    {
                        groupEntry.info.title = info.m_sGenre
                                + " ("
                                + itemCount
                                + " "
                                + activity.getResources().getString(
                                        R.string.strSongs) + ")";
                    }
                }

                groups.add(groupEntry);
            }

        }
        else
        {
            // The warning formats playListName into strWarningNoTracks. Result -999 then goes back
            // to the caller and the activity finishes, leaving groups empty so getGroupCount
            // returns 0.
            Toast.makeText(context,
                    String.format(activity.getString(R.string.strWarningNoTracks), AudioArtistUI.playListName),
                    Toast.LENGTH_SHORT).show();

            activity.setResult(-999);
            activity.finish();
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // A group whose tracks list is null has no children, and getChildrenCount reports 0 for
        // it.
        PlaylistEntry group = (PlaylistEntry) groups.get(groupPosition);
        if (group.tracks == null)
        {
            return null;
        }

        return (group.tracks.get(childPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Positions serve as ids. Because groups is fixed after construction, a position keeps
        // naming the same row, which matches hasStableIds returning true.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
    {
        // A recycled convertView is reused, and a new artist_child row is inflated only when none
        // is given.
        View v = convertView;
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.artist_child, null);
        }

        TrackEntry child = (TrackEntry) getChild(groupPosition, childPosition);

        TextView tv = (TextView) v.findViewById(R.id.artist_text);
        ImageView iv = (ImageView) v.findViewById(R.id.artist_image);

        tv.setText(child.title);

        // The track-info call returns a file path that loadAlbumArt tries to load into the icon.
        // When it returns false, the shared static headerBitmap is shown instead.
        String filePath = activity.commandFramework.Pellatia_Command_GetTrackInfo(child.trackId, 7, "");
        boolean loadArt = CTrackInfo.loadAlbumArt(context, filePath, iv);
        if (!loadArt)
            iv.setImageBitmap(AudioArtistUI.headerBitmap);

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        PlaylistEntry group = (PlaylistEntry) groups.get(groupPosition);
        if (group.tracks == null)
        {
            return 0;
        }
        return (group.tracks.size());
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Returns the group's info rather than the PlaylistEntry. The click listeners cast this to
        // TrackEntry and read its title and count.
        return (((PlaylistEntry) groups.get(groupPosition)).info);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.artist_group, null);
        }
        // Group rows show only the title text, with no art lookup.
        TrackEntry group = (TrackEntry) getGroup(groupPosition);
        TextView tv = (TextView) v.findViewById(R.id.artist_grouptext);
        tv.setText(group.title);
        return v;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
