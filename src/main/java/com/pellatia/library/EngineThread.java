/*
 * Raises its thread's priority one step and, unless the thread was already interrupted, makes one
 * call to the engine's AVRun through AudioService's static framework, then sleeps 10 ms.
 */
package com.pellatia.library;

import android.os.Process;

import com.pellatia.utils.CTrackInfo;

final class EngineThread implements Runnable
{

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        CTrackInfo.trace();
        CTrackInfo.trace();

        // Thread.interrupted also clears the interrupt flag as it checks it.
        if (!Thread.interrupted())
        {
            try
            {
                AudioService.commandFramework.Pellatia_Command_AVRun();

                Thread.sleep(10);

            }
            catch (InterruptedException e)
            {

            }
        }

    }
}
