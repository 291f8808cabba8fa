/*
 * Runnable that sets its thread priority to 9 and, unless interrupted, makes one UIE-run call on
 * the shared framework, then pauses 20 ms.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class UieThread implements Runnable
{
	public final void run()
	{
		android.os.Process.setThreadPriority(9);
		
		CTrackInfo.trace();
		CTrackInfo.trace();
		
		if (!Thread.interrupted())
		{
			try
			{
				AudioService.commandFramework.Pellatia_Command_UIERun();
				Thread.sleep(20L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
