package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the engine CFE step once at nice value 8, then sleeps 20 ms. An interrupt ends it quietly.
 */
final class ConfigFrameThread implements Runnable
{
	public final void run()
	{
		int tid = android.os.Process.myTid();
		android.os.Process.setThreadPriority(8);
		
		int newPriority = android.os.Process.getThreadPriority(tid);
		StringBuilder buffer = new StringBuilder();
		buffer.append("new Priority m_CFThread=   ").append(newPriority);
		CTrackInfo.trace();
		
		buffer.delete(0, buffer.length());
		buffer.append("new thread id m_CFThread=   ").append(tid);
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
