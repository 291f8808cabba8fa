package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the PPM step once at nice value -8, below audio and above A/V in priority.
 */
final class PpmThread2 implements Runnable
{
	//PPM Thread block
	public final void run() 
	{
		android.os.Process.setThreadPriority(-8);
		CTrackInfo.trace();
		if (!Thread.interrupted())
		{
			try 
			{
				TabbedLibraryUI.commandFramework.Pellatia_Command_PPMRun();
				// Pauses 10 ms after the single engine call; run then ends.
				Thread.sleep(10);
			} catch (InterruptedException e) 
			{
				//Interrupted while sleeping; nothing more to do
			}
		}
	}
}
