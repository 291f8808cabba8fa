package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the A/V engine step once per run, at nice value -1 (lower values run ahead).
 */
final class AvEngineThread implements Runnable
{
	//A/V Engine thread block
	public final void run() 
	{
		android.os.Process.setThreadPriority(-1);
		CTrackInfo.trace();
		if (!Thread.interrupted())
		{
		    try {
		    	TabbedLibraryUI.commandFramework.Pellatia_Command_AVRun();
	   			// The 10 ms pause follows a single engine call; there is no loop here.
	   			Thread.sleep(10);
			} catch (InterruptedException e) {
		    	//Interrupted while sleeping; nothing more to do
			}
		}
	}
}
