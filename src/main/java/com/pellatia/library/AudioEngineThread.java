package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the audio engine step once, at nice value -16, the highest priority among these engine
 * threads.
 */
final class AudioEngineThread implements Runnable
{
	//Audio Engine thread block
	public final void run()
	{
		android.os.Process.setThreadPriority(-16);
		CTrackInfo.trace();
		if (!Thread.interrupted())
		{
			try 
			{
				TabbedLibraryUI.commandFramework.Pellatia_Command_AudioRun();
				// Pauses 10 ms after the single engine call; run then ends.
				Thread.sleep(10);
			} catch (InterruptedException e) 
			{
				//Interrupted while sleeping; nothing more to do
			}
		}
	}
}
