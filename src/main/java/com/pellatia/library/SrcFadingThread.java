/*
 * Runnable that sets its thread priority to -1 and, unless interrupted, makes one SRC-fading-run
 * call on the shared AudioService framework, then pauses 10 ms.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class SrcFadingThread implements Runnable 
{
	public final void run()
	{
		CTrackInfo.trace();
		
		CTrackInfo.trace();
		
		android.os.Process.setThreadPriority(-1);
		
		CTrackInfo.trace();
		CTrackInfo.trace();
		
		if (!Thread.interrupted())
		{
			try
			{
				AudioService.commandFramework.Pellatia_Command_AudioSRCFadingRun();
				Thread.sleep(10L);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
}
