package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the engine UIE step once at nice value 9, below the audio threads, then sleeps 20 ms.
 */
final class UieThread implements Runnable
{
	public final void run()
	{
		int tid = android.os.Process.myTid();
		android.os.Process.setThreadPriority(9);
		
		int newPriority = android.os.Process.getThreadPriority(tid);
		StringBuilder buffer = new StringBuilder();
		buffer.append("new Priority m_UIEThread=   ").append(newPriority);
		CTrackInfo.trace();
		buffer.delete(0, buffer.length());
		buffer.append("new thread id m_UIEThread=   ").append(tid);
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
