package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the engine PPM step once at audio priority, then sleeps 10 ms. An interrupt ends it
 * quietly.
 */
final class PpmThread implements Runnable
{
	public final void run()
	{
		int tid = android.os.Process.myTid();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		int newPriority = android.os.Process.getThreadPriority(tid);
		StringBuilder buffer = new StringBuilder();
		buffer.append("new Priority m_PPM_Thread=   ").append(newPriority);
		CTrackInfo.trace();
		
		buffer.delete(0, buffer.length());
		buffer.append("new thread id m_PPM_Thread=   ").append(tid);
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
