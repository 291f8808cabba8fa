/*
 * Runnable that sets its thread priority to 8 and, unless interrupted, makes one CFE-run call on
 * the shared framework, then pauses 20 ms.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class ConfigFrameThread implements Runnable
{
	public final void run()
	{
		android.os.Process.setThreadPriority(8);
		
		CTrackInfo.trace();
		
		CTrackInfo.trace();
		
		if (!Thread.interrupted())
		{
			try
			{
				AudioService.commandFramework.Pellatia_Command_CFERun();
				Thread.sleep(20L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
