/*
 * Records the long-pressed row into the activity's groupPosition and childPosition. It then builds
 * a new ActionPopup anchored to that row with the two given actions and shows it above the row.
 * The action listeners read these positions when an action is tapped, so they are set before the
 * popup appears.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;

final class ArtistItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    private AudioArtistUI activity;
    private QuickAction firstAction;
    private QuickAction secondAction;

    ArtistItemLongClickListener(AudioArtistUI activity, QuickAction firstAction, QuickAction secondAction)
    {
        this.activity = activity;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        CTrackInfo.trace();
        if (AudioArtistUI.playListId == 1)
        {
            // For id 1 the id is a packed ExpandableListView position. getPackedPositionChild
            // returns -1 for a group row, which the action listeners treat as "whole group".
            activity.groupPosition = ExpandableListView.getPackedPositionGroup(id);
            activity.childPosition = ExpandableListView.getPackedPositionChild(id);
        }
        else
        {
            // For other ids the flat position is used as the group index, and childPosition keeps
            // whatever value it had.
            activity.groupPosition = position;
        }

        activity.actionPopup = new ActionPopup(view);

        activity.actionPopup.addAction(firstAction);
        activity.actionPopup.addAction(secondAction);

        activity.actionPopup.setArrowPosition(1);
        activity.actionPopup.showAbove();
        return true;
    }
}
