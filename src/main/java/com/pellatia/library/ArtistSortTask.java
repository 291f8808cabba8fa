/*
 * Runs the native sort for the current playlist on a background thread behind a non-cancelable
 * progress dialog, then rebuilds the artist list. onPreExecute shows the dialog, doInBackground
 * runs sortArtists, and onPostExecute closes the dialog. The outcome travels between the steps as
 * the string flag "0" or "1", and only "1" leads to a new adapter, the saved scroll position and a
 * fly-in animation.
 */
package com.pellatia.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class ArtistSortTask extends AsyncTask
{
    private ProgressDialog dialog;
    private AudioArtistUI activity;

    ArtistSortTask(AudioArtistUI act)
    {
        activity = act;
    }

    private String sortArtists()
    {
        String sResult = "0";

        // A sort return of 1 keeps the flag at "0", so the list is not rebuilt, and the thread
        // only waits 500 ms. Any other return sets "1".
        if (activity.commandFramework.Pellatia_Command_Sort(AudioArtistUI.playListId) == 1)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            CTrackInfo.trace();
            sResult = "1";
        }

        return sResult;
    }

    @Override
    protected Object doInBackground(Object... values)
    {
        return sortArtists();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        String value = (String) result;
        if ((dialog.isShowing()))
        {
            // Any exception from dismiss is swallowed, so the list update below still runs.
            try
            {
                dialog.dismiss();
                dialog = null;
            }
            catch (Exception e0)
            {

            }
        }

        if (value.compareToIgnoreCase("0") == 0)
        {
            CTrackInfo.trace();
        }
        else
        {
            // The new adapter re-queries the sorted playlist in its constructor on the UI thread.
            // If the playlist is empty, that constructor finishes the activity.
            activity.listAdapter = new ArtistExpandableAdapter(activity, activity);
            activity.artistListView.setAdapter(activity.listAdapter);

            // Scrolls back to the saved firstVisiblePosition, flush with the top of the list.
            activity.artistListView.setSelectionFromTop(activity.firstVisiblePosition, 0);

            // Animation
            final Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                    R.anim.flyin);
            activity.findViewById(R.id.artist_listView).setAnimation(animation);
            animation.start();
            CTrackInfo.trace();
        }
    }

    @Override
    protected void onPreExecute()
    {
        dialog = new ProgressDialog(activity);
        String sDialogTitle = String.format(activity.getString(R.string.strSortingDlgTitle),
                AudioArtistUI.playListName);
        dialog.setTitle(sDialogTitle);

        dialog.setMessage(activity.getString(R.string.strWaitMsg));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] progress)
    {
        // Only a first value of 0 resets the message. Nothing in this class calls publishProgress.
        Integer[] values = (Integer[]) progress;
        if (values[0].equals(0))
        {
            dialog.setMessage(activity.getString(R.string.strWaitMsg));
        }
    }
}
