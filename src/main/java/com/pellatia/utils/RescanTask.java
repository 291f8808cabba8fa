/*
 * The dialog goes up in onPreExecute, which also gets the framework handle that onProgressUpdate
 * needs, so those two must run in that order. Each poll tick in the background calls
 * publishProgress, and on the UI thread onProgressUpdate asks the framework for the record count,
 * stores it in owner.mediaCount and shows it. When the wait ends, the flag is reset and
 * onPostExecute closes the dialog.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioService;

/**
 * Keeps a non-cancelable dialog up until owner.scanState turns nonzero, refreshing the media
 * count about every 200 ms.
 */
final class RescanTask extends AsyncTask
{
    private BrowseState owner;
    private CCommandFramework commandFramework;
    private ProgressDialog progressDialog;

    private RescanTask(BrowseState owner)
    {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    RescanTask(BrowseState owner, byte byte0)
    {
        this(owner);
    }

    private Void waitForScan()
    {
        CTrackInfo.trace();
        Thread.currentThread().setName("Coptionmenu Guiupdate task AsyncTask");
        // The loop has no timeout and ends only when another thread sets scanState. An interrupt
        // is printed and polling continues.
        do
        {
            if(owner.scanState != 0)
                break;
            try
            {
                Thread.sleep(200L);
                // Sleeping before publishing means the first count appears about 200 ms after the
                // start; onProgressUpdate does not read the Integer payload.
                publishProgress(new Integer[] {
                    Integer.valueOf(0)
                });
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        } while(true);
        // Resetting to 0 makes the next rescan wait again instead of ending at once.
        owner.scanState = 0;
        return null;
    }

    protected final Object doInBackground(Object params[])
    {
        return waitForScan();
    }

    protected final void onPostExecute(Object obj)
    {
        CTrackInfo.trace();
        if(progressDialog.isShowing())
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch(Exception exception) { }
        CTrackInfo.trace();
    }

    protected final void onPreExecute()
    {
        // owner.context must be an Activity, or this cast throws a ClassCastException.
        progressDialog = new ProgressDialog((Activity)owner.context);
        commandFramework = AudioService.initFramework(owner.context);
        progressDialog.setTitle(owner.context.getString(R.string.strRescanDlgTitle));
        progressDialog.setMessage(owner.context.getString(R.string.strWaitMsg));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected final void onProgressUpdate(Object values[])
    {
        owner.mediaCount = commandFramework.Pellatia_Command_CheckNoRecords();
        // For example, a count of 42 shows "42 " followed by the strMediaFound text.
        progressDialog.setMessage(owner.mediaCount + " " + owner.context.getString(R.string.strMediaFound));
    }
}
