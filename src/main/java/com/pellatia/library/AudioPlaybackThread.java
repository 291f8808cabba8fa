/*
 * Runnable that raises its thread to Android's audio priority and, unless the thread is already
 * interrupted, makes one audio-run call on the shared AudioService framework and then pauses 10
 * ms.
 */
package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class AudioPlaybackThread implements Runnable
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
				AudioService.commandFramework.Pellatia_Command_AudioRun();
				Thread.sleep(10L);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
