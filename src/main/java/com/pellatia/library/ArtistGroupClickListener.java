/*
 * For playListId 2 or 3, a tap on a group header opens that group's track list at level 1. It
 * stores the group position with child index 0 in AudioArtistUI's saved indexes and consumes the
 * click.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.ExpandableListView;

final class ArtistGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    private AudioArtistUI activity;

    ArtistGroupClickListener(AudioArtistUI activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        boolean handled = false;
        if ((AudioArtistUI.playListId == 3)
                || (AudioArtistUI.playListId == 2))
        {
            TrackEntry entry = (TrackEntry) activity.listAdapter.getGroup(groupPosition);
            activity.showTrackList(entry.title, entry.count, 1);
            AudioArtistUI.savedChildIndex = 0;
            AudioArtistUI.savedGroupIndex = groupPosition;

            handled = true;
        }

        // For id 1 this returns false, so the list expands or collapses the group as usual.
        return handled;
    }
}
