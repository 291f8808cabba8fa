/*
 * Runnable that raises its thread to audio priority and, unless interrupted, makes one PPM-run
 * call on the shared AudioService framework, then pauses 10 ms.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class PpmThread implements Runnable
{
	public final void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		CTrackInfo.trace();
		
		CTrackInfo.trace();
		
		if (!Thread.interrupted())
		{
			try
			{
				AudioService.commandFramework.Pellatia_Command_PPMRun();
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
