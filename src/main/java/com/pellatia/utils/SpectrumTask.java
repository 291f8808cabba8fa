/*
 * Reads spectrum data every 250 ms on a background thread, into a 25-entry buffer, while the
 * view's showSpectrum is set and spectrumPaused is clear. After each read that returns 0 it
 * publishes progress, so the UI thread hands the buffer to the view and redraws it. onPreExecute
 * sets the view's spectrumTaskRunning flag and onPostExecute clears it, around the loop.
 */
package com.pellatia.utils;

import android.os.AsyncTask;

/**
 * 
 * An internal asynchronous task which reads spectrum data from the library 
 * responsible for spectrum analysis, and periodically notifies the visual 
 * spectrum view to update.  
 * 
 */
final class SpectrumTask extends AsyncTask{
	public SpectrumTask(SpectrumView view) 
	{
		this.view = view;
		CTrackInfo.trace();
	}

	private Void readSpectrum() 
	{
		CTrackInfo.trace();
		CCommandFramework commandFramework = new CCommandFramework();
		int[] spectrumByte = new int[1];


		CTrackInfo.trace();
        CTrackInfo.trace();
        CTrackInfo.trace();

		while (view.showSpectrum && ! view.spectrumPaused) 
		{
			int ret;

			if (! view.spectrumPaused)
			{
				// Only a return of 0 leads to a publish; other values skip that cycle and wait for
				// the next poll.
				ret = commandFramework.Pellatia_Command_GetSpectrumData (buffer, spectrumByte);
			}
			else 
			{
				for (int i = 0; i < 25; i ++)
				{
					buffer [i] = 0;
				}
				ret = 0;
			}

			if(ret == 0)
			{
				publishProgress(new Void[0]);
			}
			
			try {
				Thread.sleep(250);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
				CTrackInfo.trace();
				break;
			}
		}

		CTrackInfo.trace();
		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) 
	{
		return readSpectrum();
	}

	@Override
	protected final void onPostExecute(Object result) 
	{
		CTrackInfo.trace();
		view.invalidate();
		CTrackInfo.trace();
		view.spectrumTaskRunning = false;
		CTrackInfo.trace();
	}

	@Override
	protected final void onPreExecute() 
	{
		view.spectrumTaskRunning = true;
		CTrackInfo.trace();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) 
	{
		CTrackInfo.trace();
		// The view gets the same array that the loop keeps writing, not a copy, so later reads
		// change what it draws.
		view.barValues = buffer;
		view.invalidate();
		super.onProgressUpdate(values);
	}

	private SpectrumView view;
	private int[] buffer = new int[25];
}
