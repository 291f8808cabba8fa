/*
 * Converts the music stream volume to decibels relative to its maximum, caching the AudioManager
 * and 20·log10(max) on the first call. At full volume the result is 0.
 */
package com.pellatia.utils;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeUtils 
{
	private static AudioManager audioManager = null;
	
	private static float baseVolume;
	
	public static float getVolumeDb (Context context)
	{
		if (audioManager == null)
		{
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			baseVolume = (float) (Math.log10(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 20.0);
		}
		
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		
		// Example: with a maximum of 15 and a current volume of 3, this gives 20·log10(3/15),
		// about -14 dB. A current volume of 0 gives negative infinity.
		return (float) (Math.log10(vol) * 20.0) - baseVolume;
	}
}
