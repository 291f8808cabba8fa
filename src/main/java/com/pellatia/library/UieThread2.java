package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the UIE step once at nice value 9, the lowest priority among these engine threads.
 */
final class UieThread2 implements Runnable
{
	//UIE Thread block
	public final void run() 
	{
		android.os.Process.setThreadPriority(9);
		CTrackInfo.trace();
		if (!Thread.interrupted())
		{
			try 
			{
				TabbedLibraryUI.commandFramework.Pellatia_Command_UIERun();
				// Pauses 20 ms after the single engine call; run then ends.
				Thread.sleep(20);
			} catch (InterruptedException e) 
			{
				//Interrupted while sleeping; nothing more to do
			}
		}
	}
}
