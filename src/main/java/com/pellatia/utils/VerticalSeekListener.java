package com.pellatia.utils;

/**
 * Callbacks from VerticalSeekBar for progress changes and the start and end of tracking.
 */
public interface VerticalSeekListener 
{
	/**
	 * Called when seek is moved
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 */
	void onProgressChanged (VerticalSeekBar seekBar, int progress, boolean fromUser);
	/**
	 * Called when tracking is started
	 */
	void onStartTracking();
	/**
	 * Called when tracking is stopped
	 */
	void onStopTracking();
}
