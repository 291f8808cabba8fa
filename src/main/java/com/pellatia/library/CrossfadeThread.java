package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the crossfade engine step once at nice value 8, just above UIE.
 */
final class CrossfadeThread implements Runnable
{
	//CrossFadeEngine thread block
	public final void run() {
		android.os.Process.setThreadPriority(8);
		CTrackInfo.trace();
		if (!Thread.interrupted()) 
		{
			try {
				TabbedLibraryUI.commandFramework.Pellatia_Command_CFERun();
				// Pauses 20 ms after the single engine call; run then ends.
				Thread.sleep(20);
			} catch (InterruptedException e) 
			{
				//Interrupted while sleeping; nothing more to do
			}
		}
	}
}
