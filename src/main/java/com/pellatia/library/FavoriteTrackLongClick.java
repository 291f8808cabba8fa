/*
 * Opens the action popup for a long-pressed track and records which row it was, so the action
 * handlers can act on it.
 */
package com.pellatia.library;

import android.view.View;
import android.widget.AdapterView;

import com.pellatia.utils.ActionPopup;
import com.pellatia.utils.CTrackInfo;

final class FavoriteTrackLongClick
            implements AdapterView.OnItemLongClickListener
{

    FavoriteTrackLongClick(FavoriteTrackListUI trackUi)
    {
        this.trackUi=trackUi;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        CTrackInfo.trace();
        // The action handlers read selectedIndex and pressedView later; the open action takes the
        // track title from pressedView's tag.
        trackUi.selectedIndex = position;
		trackUi.pressedView = view;
		// Playlists with id 6 or 7 get only Play and Details, and every other playlist also gets
		// Remove.
		if ((FavoriteTrackListUI.playListId==6)||(FavoriteTrackListUI.playListId==7))  {
		    trackUi.actionPopup = new ActionPopup(view);
         	 
		// Show action item - Play
		trackUi.actionPopup.addAction(trackUi.playAction);
		 
		// Show action item - Details
		trackUi.actionPopup.addAction(trackUi.detailsAction);
		 
		trackUi.actionPopup.setArrowPosition(3);
			    trackUi.actionPopup.showAbove(); 
		} else {
		trackUi.actionPopup = new ActionPopup(view);

		// Show action item - Remove
		trackUi.actionPopup.addAction(trackUi.removeAction);

		// Show action item - Play
		trackUi.actionPopup.addAction(trackUi.playAction);

		// Show action item - Details
		trackUi.actionPopup.addAction(trackUi.detailsAction);

		trackUi.actionPopup.setArrowPosition(3);
				    trackUi.actionPopup.showAbove(); 
		}
         // Returning true consumes the long press, so no ordinary item click follows it.
         return true;
    }
    private FavoriteTrackListUI trackUi;
}
