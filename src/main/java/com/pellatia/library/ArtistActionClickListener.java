/*
 * Handles an action picked from the long-press popup on the artist screen by closing the popup and
 * passing the count key of the recorded row to the activity's add calls. The row comes from the
 * activity's groupPosition and childPosition, and the call and level used depend on the static
 * playListId.
 */
package com.pellatia.library;

import android.view.View;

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
        activity.actionPopup.popupWindow.dismiss();

        if ((AudioArtistUI.playListId == 3)
                || (AudioArtistUI.playListId == 2))
        {
            TrackEntry entry = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
            activity.addLevelTracks(entry.count, 1);
        }

        if (AudioArtistUI.playListId == 1)
        {
            // A childPosition of -1 means a group header was long-pressed, so all of that group's
            // tracks are added. Otherwise only the child's key is added, at level 2.
            if (activity.childPosition == -1)
            {
                TrackEntry entry = (TrackEntry) activity.listAdapter.getGroup(activity.groupPosition);
                activity.addAllGroupTracks(entry.count);
            }
            else
            {
                TrackEntry entry = (TrackEntry) activity.listAdapter.getChild(activity.groupPosition, activity.childPosition);
                activity.addLevelTracks(entry.count, 2);
            }
        }
    }
}
