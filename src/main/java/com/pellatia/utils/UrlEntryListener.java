/*
 * Handles the buttons of a URL entry dialog. On the positive button it reads the R.id.edt_url
 * EditText from the given view, rejects blank input with a toast, and replaces semicolons and
 * newlines with underscores. It then passes the text and the stored index to the StatusCallback.
 */
package com.pellatia.utils;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

public final class UrlEntryListener
    implements android.content.DialogInterface.OnClickListener
{

    private BrowseState owner;
    private String url;
    private View view;
    private StatusCallback callback;
    private int index;

    public UrlEntryListener(BrowseState owner, View view, StatusCallback callback, int index)
    {
        this.owner = owner;
        url = null;
        this.view = view;
        this.callback = callback;
        this.index = index;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Any button other than the positive one reports null to the callback.
        if(which == DialogInterface.BUTTON_POSITIVE)
        {
            url = ((EditText)view.findViewById(R.id.edt_url)).getText().toString();
            if(url.trim().length() == 0)
            {
                Toast.makeText(owner.context, owner.context.getString(R.string.strWarningNoTextEntered), Toast.LENGTH_SHORT).show();
                // Returning here skips the callback, so blank or whitespace-only input reports
                // nothing at all.
                return;
            }
            // For example, "a;b\nc" becomes "a_b_c".
            url = url.replace(';', '_');
            url = url.replace("\n", "_");
        } else
        {
            url = null;
        }
        // With a null callback the click has no effect beyond setting the url field.
        if(callback != null)
            callback.onStatus(url, index);
    }
}
