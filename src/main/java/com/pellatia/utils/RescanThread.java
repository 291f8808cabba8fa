/*
 * Runs the rescan on its own thread, with its own CCommandFramework. It shares state with the
 * BrowseState it reaches through the RescanChoiceListener: it writes deletedCount, addedCount,
 * elapsedMillis and scanState there. When done, it sends message 0 to that state's handler. Both
 * modes walk StorageDiscovery.storagePaths after scanStorage and call clearStoragePaths after the
 * loop.
 */
package com.pellatia.utils;

import android.app.Activity;

import com.pellatia.library.StorageDiscovery;

/**
 * Runs the rescan off the UI thread, writes counts and elapsed time into BrowseState, then
 * messages handler.
 */
final class RescanThread extends Thread 
{
	RescanThread(RescanChoiceListener owner, String name, int mode) 
	{
		super(name);
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public final void run() 
	{
		// Mode 0 counts deleted tracks and sorts first, then rescans every storage path and sums
		// the added counts of this rescan.
		if (mode == 0) 
		{
			startTime = System.currentTimeMillis();
			owner.owner.addedCount = 0;
			owner.owner.deletedCount = commandFramework.Pellatia_Command_Checkdeletedtrack();
			commandFramework.Pellatia_Command_Sort(4);
			StorageDiscovery.scanStorage();
			for(int i=0; i<StorageDiscovery.storagePaths.size(); i++)
			{
		        CTrackInfo.trace();
		        
				commandFramework.Pellatia_Command_SetMediaPath((String) StorageDiscovery.storagePaths.get(i));
				owner.owner.addedCount += commandFramework.Pellatia_Command_RescanMedia(mode);
			}
			StorageDiscovery.clearStoragePaths();
			((Activity) owner.owner.context).setResult(-99);
			owner.owner.elapsedMillis = System.currentTimeMillis() - startTime;
			
	        CTrackInfo.trace();
		}
		else
		{
			// In other modes deletedCount is set to zero, RescanMedia runs with the mode, and each
			// path's ScanDrive count is added to addedCount. That sum is later overwritten by
			// CheckNoRecords.
			owner.owner.deletedCount = 0;
			startTime = System.currentTimeMillis();
			commandFramework.Pellatia_Command_RescanMedia(mode);
			StorageDiscovery.scanStorage();
			for(int i=0; i<StorageDiscovery.storagePaths.size(); i++)
			{
		        CTrackInfo.trace();
				commandFramework.Pellatia_Command_SetMediaPath((String) StorageDiscovery.storagePaths.get(i));
				owner.owner.addedCount += commandFramework.Pellatia_Command_ScanDrive();
			}	
			StorageDiscovery.clearStoragePaths();
			// startTime restarts here, so in this branch elapsedMillis covers only the sort and
			// the record check, not the drive scan.
			startTime = System.currentTimeMillis();
			commandFramework.Pellatia_Command_Sort(4);
			((Activity) owner.owner.context).setResult(-99);
			owner.owner.addedCount = commandFramework.Pellatia_Command_CheckNoRecords();	
			owner.owner.elapsedMillis = System.currentTimeMillis() - startTime;
	        CTrackInfo.trace();
			
		}
		
		// The second sort, Sort(0), runs only when addedCount is above zero, and its time is added
		// to elapsedMillis.
		if(owner.owner.addedCount > 0)
		{
			startTime = System.currentTimeMillis();
			commandFramework.Pellatia_Command_Sort(0);
			owner.owner.elapsedMillis += System.currentTimeMillis() - startTime;
	        CTrackInfo.trace();
		}
		// scanState and the counts are written before the message is sent, so the handler side
		// reads the finished values.
		owner.owner.scanState = 1;
		interrupt();
		owner.owner.handler.sendEmptyMessage(0);
	}
	
	/**
	 * A new framework instance is created for each thread object, not shared with the UI.
	 */
	private CCommandFramework commandFramework = new CCommandFramework();
	private RescanChoiceListener owner;
	private int mode;
	private long	startTime;
}
