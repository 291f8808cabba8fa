/*
 * Starts the audio service and brings up the playback engine off the UI thread, then binds to the
 * service on the UI thread. The background step starts the service, polls until the engine is up,
 * waits for PlayerUI.unlocked, and can run a license check and wait for its result. It then
 * initializes the command framework, scans storage and clears saved playback state when tracks
 * were deleted. onPostExecute binds and sets the decoding mode when the result is 1 and the engine
 * is started; otherwise it finishes the activity.
 */
package com.pellatia.playerui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.android.vending.licensing.a_2;
import com.android.vending.licensing.g;
import com.android.vending.licensing.o;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.LastPlayedPrefs;

final class ServiceStartTask extends AsyncTask {
	private PlayerUI player;
	
	ServiceStartTask(PlayerUI player)
	{
		super();
		this.player = player;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Only params[0] is used, so execute needs at least one Context.
		return startServiceInBackground((Context[]) params);
	}

	@Override
	protected final void onProgressUpdate(Object[] progress)
	{
	}

	@Override
	protected final void onPreExecute()
	{
	}

	// RUNS ON UI THREAD
	@Override
	protected final void onPostExecute(Object result)
	{
		// The result is the pendingCount value returned by startServiceInBackground.
		int res = (Integer) result;
		if (res == 1)
		{
			CTrackInfo.trace();
			if (AudioService.isEngineStarted())
			{
				CTrackInfo.trace();
				
				Intent intent = new Intent(player.getApplicationContext(),AudioService.class);
				intent.putExtra("MessengerObj", player.replyMessenger);
				// The reply messenger travels in the "MessengerObj" extra, and bindService's
				// return value becomes serviceBound, which the exit listeners check before
				// unbinding.
				player.serviceBound = player.bindService(intent, player.serviceConnection, Context.BIND_AUTO_CREATE);
				CTrackInfo.trace();
				CTrackInfo.trace();
				// prefKeyCodecOption true, which is also the default, selects mode 100; false
				// selects 101.
				int decodeType = 101;
				if (player.prefs.getBoolean("prefKeyCodecOption", true) == true)
				{
					decodeType = 100;
				}
				player.commandFramework.Pellatia_Command_SetDecodingMode(decodeType);

				// Effect icons are updated after the framework and decoding mode are set.
				player.updateEffectIcons();

				CTrackInfo.trace();
			}
			else
			{
				CTrackInfo.trace();
				player.finish();
				CTrackInfo.trace();
			}
		}
		else
		{
			CTrackInfo.trace();
			// Before finishing, any update task has its progress dialog dismissed and is cancelled
			// with interruption.
			if (player.updateTask != null)
			{
				player.updateTask.progressDialog.dismiss();
				player.updateTask.cancel(true);
			}
			player.finish();
		}
		
	}

	private Integer startServiceInBackground(Context... params)
	{
		CTrackInfo.trace();
		Thread.currentThread().setName("ServiceStart AsyncTask");
		//Now let's start the Music Service
		Intent intent = new Intent(params[0], AudioService.class);
		intent.putExtra("ValidStart", true);
		player.startService(intent);
		// We need to ensure that the service is alive before we try and communicate with it.
		while (!AudioService.isEngineStarted()) {
			try{
				Thread.sleep(50);
			}
			catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// licenseStatus 0 means no license result yet; the callback or the else branch below sets
		// it to 2.
		player.licenseStatus = 0;
		// Polls every second until PlayerUI.unlocked becomes true.
		while (!PlayerUI.unlocked)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

		// The license check runs only when secInitResult is 1; otherwise the status is set to 2 at
		// once.
		if (player.secInitResult == 1){
			/* SECURITY */
			player.licenseStatus = 0;
			// The progress value goes to onProgressUpdate, which does nothing.
			publishProgress(1);
			CTrackInfo.trace();

			String deviceId = Settings.Secure.getString(player.getContentResolver(),Settings.Secure.ANDROID_ID);
			String debugStr = new StringBuilder("TabbedUI, onCreate g0t Device Id=").append(deviceId).toString();
			CTrackInfo.trace();
			player.licenseChecker = new LicenseCheckCallback(player);
			player.licenseClient = new g(params[0], 
					new o(
							params[0],
							new a_2(
									PlayerUI.obfuscationKey, player.getPackageName(), deviceId)),
									"YOUR_BASE64_PUBLIC_KEY");
			// A nonce from the command framework is handed to the license client before the check
			// starts.
			int nonce = player.commandFramework.PSec_GetNonce();
			player.licenseClient.a(nonce);
			CTrackInfo.trace();
			PlayerUI.startLicenseCheck(player);
			CTrackInfo.trace();
			// wait until the license callback reports a result
			while (player.licenseStatus == 0)
			{	
				try{
					CTrackInfo.trace();
					Thread.sleep(1000);
				}catch (InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
			CTrackInfo.trace();
			// Only status 2 passes the license client's values to PSec_Rst.
			if (player.licenseStatus == 2){
				CTrackInfo.trace();
				player.commandFramework.PSec_Rst(player.licenseClient.b(),player.licenseClient.c(),player.licenseClient.d(),player.licenseClient.e());
			}
			else{
				CTrackInfo.trace();
			}
			/* Security */
		}
		else
		{
			player.licenseStatus = 2;
		}
		// pendingCount is 2 while the framework is initialized and storage scanned, then 1
		// afterwards. The final value is the task result, and onPostExecute binds only when it is
		// 1.
		player.pendingCount = 2;
		CTrackInfo.trace();
		// The framework is replaced here, so onPostExecute and later player code use this
		// instance.
		player.commandFramework = AudioService.initFramework(params[0]);

		AudioService.scanDrive(params[0]);

		CTrackInfo.trace();
		player.libraryModified = player.commandFramework.Pellatia_Command_Checkdeletedtrack();
		String temp1 = new StringBuilder("ServiceStartTask, doInBG, after Checkdeletedtrack, deletedTrack=").append(player.libraryModified).toString();
		CTrackInfo.trace();

		// A nonzero deleted-track result clears the saved last-played entry, the folder-view state
		// and the artist queue. If IsPlaybackOn is set, playback is stopped and the flag cleared.
		if (player.libraryModified != 0)
		{
			LastPlayedPrefs.clearLastPlayed(player.prefs);
			AudioService.playRequested = true;

			FolderViewUI.resetState();
			AudioArtistUI.clearQueue();
			if (player.prefs.getBoolean("IsPlaybackOn", false))
			{

				player.commandFramework.Pellatia_Command_Stop(1);

				SharedPreferences.Editor editor = player.prefs.edit();
				editor.putBoolean("IsPlaybackOn", false);
				editor.commit();
			}
		}
		player.pendingCount = 1;
		// Engine threads are started only if the engine is not already alive.
		if (!AudioService.isEngineAlive())
		{
			AudioService.startEngineThreads();
		}
		temp1 = new StringBuilder("ServiceStartTask, doInBG, Complete, scanover=").append(player.pendingCount).toString();
		CTrackInfo.trace();
		return player.pendingCount;
	}
}
