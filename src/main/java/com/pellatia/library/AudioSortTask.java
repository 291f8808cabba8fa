/*
 * Sorts the current playlist natively on a background thread while a non-cancelable progress
 * dialog is shown, then rebuilds the audio grid. onPreExecute shows the dialog, doInBackground
 * runs sortTracks, and onPostExecute closes it. The outcome passes between them as the string flag
 * "0" or "1", and only "1" builds a new grid adapter, restores playListIndex and runs the fly-in
 * animation.
 */
package com.pellatia.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class AudioSortTask extends AsyncTask
{
    private ProgressDialog dialog;
    private Audio activity;

    AudioSortTask(Audio act)
    {
        activity = act;
    }

    private String sortTracks()
    {
        String sResult = "0";

        // A sort return of 1 keeps the flag at "0" and waits 2000 ms without rebuilding. Any other
        // return sets "1".
        if (activity.commandFramework.Pellatia_Command_Sort(activity.playListId) == 1)
        {
            try
            {
                Thread.sleep(2000);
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
        return sortTracks();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        String value = (String) result;
        if ((dialog.isShowing()))
        {
            // Any exception from dismiss is ignored, so the grid update below still happens.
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
            // With no gridView the result is dropped and nothing is rebuilt.
            if (activity.gridView != null)
            {
                // The new adapter re-reads the sorted playlist and tab preferences in its
                // constructor, on the UI thread.
                AudioGridAdapter adapter = new AudioGridAdapter(activity, activity);
                activity.gridView.setAdapter(adapter);

                activity.gridView.setSelection(activity.playListIndex);

                final Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                        R.anim.flyin);
                activity.findViewById(R.id.audio_grid).setAnimation(animation);
                animation.start();
                CTrackInfo.trace();

            }
        }

    }

    @Override
    protected void onPreExecute()
    {
        dialog = new ProgressDialog(activity);
        String sDialogTitle = String.format(activity.getString(R.string.strSortingDlgTitle),
                activity.playListName);
        dialog.setTitle(sDialogTitle);

        dialog.setMessage(activity.getString(R.string.strWaitMsg));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] progress)
    {
        // Only a first value of 0 resets the message. This class never calls publishProgress.
        Integer[] values = (Integer[]) progress;
        if (values[0].equals(0))
        {
            dialog.setMessage(activity.getString(R.string.strWaitMsg));
        }
    }

}
