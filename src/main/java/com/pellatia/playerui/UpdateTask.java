/*
 * Shows a non-cancellable progress dialog while a background thread polls ui.pendingCount every
 * 2000 ms until the count is neither 0 nor 2. Each poll publishes the count to the UI thread,
 * where 2 shows the number of records found and 0 shows a license-check message. On completion the
 * dialog is dismissed, and an about dialog appears if the version changed. setContext must be
 * called before execute, because onPreExecute builds the dialog on context.
 */
package com.pellatia.playerui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.QuickAction;

final class UpdateTask extends
		AsyncTask<Object, Integer, Object> {
	private PlayerUI ui;
	private Context context;
	/**
	 * The exit listeners dismiss this dialog directly when closing ui, and onPostExecute nulls it
	 * after dismissing it.
	 */
	public ProgressDialog progressDialog;

	private UpdateTask(PlayerUI ui) {
		this.ui = ui;
	}

	/**
	 * marker only selects this package-visible constructor, and its value is ignored.
	 */
	UpdateTask(PlayerUI ui, byte marker) {
		this(ui);
	}

	private Void waitUntilReady() {
		CTrackInfo.trace();
		
		Thread.currentThread().setName("PlayerUI GUI updateTask AsyncTask");
		
		while (ui.pendingCount == 0 || ui.pendingCount == 2) {
			try {
				Thread.sleep(2000);
				publishProgress(ui.pendingCount);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		CTrackInfo.trace();
		
		return null;
	}
	
	public final void setContext(Context context) {
		this.context = context;
	}
	
	protected final Object doInBackground(Object[] params) {
		
		return waitUntilReady();
	}

	protected final void onPostExecute(Object result) {
		CTrackInfo.trace();
		if (progressDialog.isShowing()) {
            try {
            	progressDialog.dismiss();
            	progressDialog = null;
            } catch (Exception e) {
            	// Ignore
            }
        }
		
		if (PlayerUI.versionChanged) {
			QuickAction.showAboutDialog(context, ui.prefs.getString("prefAppVersionStr", ""));
		}
		
		CTrackInfo.trace();
	}

	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(String.format(ui.getString(R.string.strInitTitle), ui.getApplicationContext().getString(R.string.app_name)));
		progressDialog.setMessage("" + ui.getString(R.string.strWaitMsg));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	protected final void onProgressUpdate(Integer[] values) {
		Integer[] intValues = (Integer[]) values;
		// values[0] is the pendingCount read right after each sleep, so it can already be the
		// final value.
		if (intValues[0].equals(2)) {
			if (ui.commandFramework != null) {
				ui.pendingIndex = ui.commandFramework.Pellatia_Command_CheckNoRecords();
			} else {
				ui.pendingIndex = 0;
			}
			if (progressDialog.isShowing()) {
				progressDialog.setMessage(ui.pendingIndex + " " + ui.getString(R.string.strMediaFound));
			}
		}
		else if (intValues[0].equals(0)) {
			if (progressDialog.isShowing()) {
				progressDialog.setMessage(ui.getString(R.string.strLicenseCheckMsg));
			}
		}
	}
}
