package com.pellatia.library;

import android.view.View;

/**
 * Handles the popup action button. It dismisses the popup first, then acts on the entry picked by
 * the long press.
 */
final class ArtistActionClickListener implements View.OnClickListener
{
    private AudioArtistUI activity;

    ArtistActionClickListener(AudioArtistUI activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.playQueueHelper.popupWindow.dismiss();

        if ((AudioArtistUI.playListId == 3)
                || (AudioArtistUI.playListId == 2))
        {
            TrackEntry ge = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
            activity.addLevelTracks(ge.count, 1);
        }

        if (AudioArtistUI.playListId == 1)
        {
            // -1 is the child index of a group row, so the group overload is used. Otherwise the
            // child is acted on at level 2.
            if (activity.lastGroupPosition == -1)
            {
                TrackEntry se = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
                activity.addAllGroupTracks(se.count);
            }
            else
            {
                TrackEntry ge = (TrackEntry) activity.listAdapter.getChild(activity.groupPosition, activity.lastGroupPosition);
                activity.addLevelTracks(ge.count, 2);
            }
        }
    }
}
