/*
 * Keeps the lock screen clock moving. While AudioService.uiConnected is true, the task wakes every
 * 800 ms and publishes progress so that updateClock runs on the UI thread. Once the flag clears,
 * the task ends and the screen's resumeTask is reset to null.
 */
package com.pellatia.library;

import android.os.AsyncTask;

import com.pellatia.utils.CTrackInfo;

final class ProgressPollTask extends AsyncTask {
	private LockScreen screen;
		
	private ProgressPollTask(LockScreen screen) {
		this.screen = screen;
	}

	ProgressPollTask(LockScreen screen, byte unused) {
		this(screen);
	}
	
	protected final void onPreExecute() {
	}

	protected final Object doInBackground(Object[] args) {
		return pollProgress();
	}
	
	protected final void onProgressUpdate(Object[] args) {
		screen.updateClock();
	}

	protected final void onPostExecute(Object result) {
		CTrackInfo.trace();
		screen.resumeTask = null;
	}
	
	// Triggers a display refresh every 800 ms while the UI is connected
	private Void pollProgress() {
		while( AudioService.uiConnected ) {
			try {
				Thread.sleep(800);
				publishProgress(new Integer[0]);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
