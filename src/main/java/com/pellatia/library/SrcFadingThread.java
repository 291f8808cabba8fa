package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

/**
 * Runs the engine fading step once. The interrupt handling is the same as the audio thread.
 */
final class SrcFadingThread implements Runnable 
{
	public final void run()
	{
		int tid;
		tid=android.os.Process.myTid();
		StringBuilder buffer = new StringBuilder();
		buffer.append("tid=").append(tid);
		CTrackInfo.trace();
		
		buffer.delete(0, buffer.length());
		int oldPriority = android.os.Process.getThreadPriority(tid);
		buffer.append("old Priority=").append(oldPriority);
		CTrackInfo.trace();
		
		// setThreadPriority(int) applies nice value -1 to the calling thread, the thread that runs
		// this.
		android.os.Process.setThreadPriority(-1);
		
		int newPriority = android.os.Process.getThreadPriority(tid);
		buffer.delete(0, buffer.length());
		buffer.append("new Priority m_AV_SRCFading=   ").append(newPriority);
		CTrackInfo.trace();
		buffer.delete(0, buffer.length());
		buffer.append("new thread id m_AV_SRCFading=   ").append(tid);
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
