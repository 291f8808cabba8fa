package com.pellatia.library;

import android.view.View;

/**
 * Same selection rules as the action button, but starts playback using the entry title. It leaves
 * the popup open.
 */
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
            TrackEntry ge = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
            activity.playLevelTracks(ge.title, ge.count, 1);
        }

        if (AudioArtistUI.playListId == 1)
        {
            // -1 marks a group row rather than a child.
            if (activity.lastGroupPosition == -1)
            {
                TrackEntry se = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
                activity.playAllGroupTracks(se.title, se.count);
            }
            else
            {
                TrackEntry ge = (TrackEntry) activity.listAdapter.getChild(activity.groupPosition, activity.lastGroupPosition);
                activity.playLevelTracks(ge.title, ge.count, 2);
            }
        }
    }
}
