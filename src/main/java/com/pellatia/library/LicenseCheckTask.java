/*
 * Runs startup initialisation off the UI thread behind a non-cancelable progress dialog. The
 * background step initialises the framework, then the native layer. On success it scans the media
 * and returns "1". On failure it shows a memory-card message, waits two seconds and returns "0".
 * On the UI thread, "1" adds the tabs, shows the tab host on its first tab and starts AudioService
 * with ValidStart set, while "0" adds no tabs.
 */
package com.pellatia.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class LicenseCheckTask extends AsyncTask
{
	private TabbedLibraryUI libraryUi;
	private ProgressDialog progressDialog;
	
	private LicenseCheckTask(TabbedLibraryUI libraryUi) 
	{
		this.libraryUi = libraryUi;
	}
	
	LicenseCheckTask(TabbedLibraryUI libraryUi, byte unused)
	{
		this(libraryUi);
	}
	
	/**
	 * Only the first Context is used.
	 */
	private String checkLicense(Context... licenseDetails) 
	{
		String text;   		
		int isRedistributable;
		// Progress code 0 carries initFramework's result as the second value; a result of 0 makes
		// onProgressUpdate show an installation-error toast.
		publishProgress(new Integer[] { 0, isRedistributable = CTrackInfo.initFramework(licenseDetails[0]) });
		if (TabbedLibraryUI.initNative(licenseDetails[0]))
		{
			// On the first start the library is empty and the media are scanned here.
			AudioService.scanDrive(licenseDetails[0]);
			CTrackInfo.trace();
			text = "1";
		}
		else
		{
			// Code 2 switches the dialog to the memory-card error, and the sleep keeps that
			// message up for two seconds before onPostExecute dismisses it.
			publishProgress(new Integer[] { 2 });
			try 
			{
				Thread.sleep(2000);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			text = "0";
		}
		return (text);
	}
	
	@Override
	protected final Object doInBackground(Object... params) 
	{
		return checkLicense((Context[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) 
	{
		String LicenseSuccess = (String) result;
		TabHost host;

		// progressDialog was created in onPreExecute, which runs before the background work. Any
		// exception from dismiss is swallowed.
		if (progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
		// Only "0" counts as failure; any other result string takes the success path.
		if (LicenseSuccess.compareToIgnoreCase("0") == 0) 
		{
			CTrackInfo.trace();
		} 
		else 
		{
			libraryUi.addTabs();
			host = libraryUi.getTabHost(); 
			host.setVisibility(View.VISIBLE); 
			host.setCurrentTab(0);
			Intent serviceIntent = new Intent(libraryUi, AudioService.class);
			serviceIntent.putExtra("ValidStart", true);
			libraryUi.startService(serviceIntent);
			CTrackInfo.trace();
		}
	}
	
	@Override
	protected final void onPreExecute() 
	{
		progressDialog = new ProgressDialog(libraryUi);
		progressDialog.setTitle("Initializing Pellatia Player...");
		progressDialog.setMessage(libraryUi.getString(R.string.strWaitMsg));
		progressDialog.setCancelable(false);
		progressDialog.show(); 
	}
	
	@Override
	protected final void onProgressUpdate(Object... params) 
	{
		Integer[] values = (Integer[]) params;
		// values[0] selects the message; values[1] is read only for code 0, which is the only code
		// published with two values.
		if (values[0].equals(0)) 
		{
			progressDialog.setMessage(libraryUi.getString(R.string.strWaitMsg));
			if (values[1].equals(0)) 
			{
				CTrackInfo.trace();
				Toast.makeText(libraryUi, R.string.strInstallationError, Toast.LENGTH_SHORT).show(); 
			}
		} 
		else if (values[0].equals(1)) 
		{
			progressDialog.setMessage(libraryUi.getString(R.string.strLicenseCheckMsg));
		} 
		else if (values[0].equals(2)) 
		{
			progressDialog.setMessage(libraryUi.getString(R.string.strMemoryCardError));
		}
	}
}
