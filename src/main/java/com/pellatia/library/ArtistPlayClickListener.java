/*
 * Plays the row recorded by the long-press. For playListId 2 or 3 it plays the group's tracks at
 * level 1. For id 1 it plays either all of the group's tracks (childPosition -1) or one child's
 * tracks at level 2. The entry's title and count key are passed along, and unlike the add listener
 * this one does not dismiss the popup.
 */
package com.pellatia.library;

import android.view.View;

final class ArtistPlayClickListener implements View.OnClickListener
{
    private AudioArtistUI activity;

    ArtistPlayClickListener(AudioArtistUI activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if ((AudioArtistUI.playListId == 3)
                || (AudioArtistUI.playListId == 2))
        {
            TrackEntry entry = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
            activity.playLevelTracks(entry.title, entry.count, 1);
        }

        if (AudioArtistUI.playListId == 1)
        {
            if (activity.childPosition == -1)
            {
                TrackEntry entry = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
                activity.playAllGroupTracks(entry.title, entry.count);
            }
            else
            {
                TrackEntry entry = (TrackEntry) activity.listAdapter.getChild(activity.groupPosition, activity.childPosition);
                activity.playLevelTracks(entry.title, entry.count, 2);
            }
        }
    }
}
