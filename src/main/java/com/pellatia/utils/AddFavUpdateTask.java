/*
 * Runs owner.addToFavorites on a background thread for the name at owner.selectedIndex in
 * owner.favNames, while a non-cancelable progress dialog covers the screen. onPreExecute creates
 * and shows the dialog, doInBackground returns the Integer result code, and onPostExecute closes
 * the dialog and passes that code with the same name to owner.showAddFavResult.
 */
package com.pellatia.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pellatia.ap.lite.R;

final class AddFavUpdateTask extends AsyncTask
{
    private BrowseState owner;
    private ProgressDialog progressDialog;

    private AddFavUpdateTask(BrowseState owner)
    {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only forwards to the private
     * one.
     */
    AddFavUpdateTask(BrowseState owner, byte byte0)
    {
        this(owner);
    }

    protected final Object doInBackground(Object params[])
    {
        CTrackInfo.trace();
        Thread.currentThread().setName("AddFavUpdateTask AsyncTask");
        // onPostExecute reads owner.favNames at owner.selectedIndex again, so the index must stay
        // unchanged while the task runs.
        Integer ret = owner.addToFavorites((String)owner.favNames.get(owner.selectedIndex));
        CTrackInfo.trace();
        return ret;
    }

    protected final void onPostExecute(Object obj)
    {
        Integer resultCode = (Integer)obj;
        CTrackInfo.trace();
        // A failed dismiss is swallowed so the result is still reported; the field is cleared only
        // after a successful dismiss.
        if(progressDialog.isShowing())
            try
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch(Exception exception) { }
        owner.showAddFavResult((String)owner.favNames.get(owner.selectedIndex), resultCode.intValue());
        CTrackInfo.trace();
    }

    protected final void onPreExecute()
    {
        progressDialog = new ProgressDialog(owner.context);
        progressDialog.setTitle(owner.context.getString(R.string.strAddFavDlgTitle));
        progressDialog.setMessage(owner.context.getString(R.string.strWaitMsg));
        // Without this, the back key could close the dialog while the add is still running; here
        // it closes only in onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected final void onProgressUpdate(Object values[]) {}
}
