/*
 * For playListId 1 only, a tap on a child row opens that child's track list at level 2 and stores
 * the tapped group and child positions in AudioArtistUI's static saved indexes.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.ExpandableListView;

final class ArtistChildClickListener implements ExpandableListView.OnChildClickListener
{
    private AudioArtistUI activity;

    ArtistChildClickListener(AudioArtistUI activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        if (AudioArtistUI.playListId == 1)
        {
            TrackEntry entry = (TrackEntry) activity.listAdapter.getChild(groupPosition, childPosition);
            activity.showTrackList(entry.title, entry.count, 2);
            AudioArtistUI.savedChildIndex = childPosition;
            AudioArtistUI.savedGroupIndex = groupPosition;
        }
        // Returning false leaves the click unconsumed, so the list's own child-click handling
        // still runs.
        return false;
    }
}
