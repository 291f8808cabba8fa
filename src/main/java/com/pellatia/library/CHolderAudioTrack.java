package com.pellatia.library;

import android.media.AudioTrack;

/**
 * Holds the AudioTrack that AudioService creates and hands to the engine with
 * Pellatia_Command_SetAudioTrack; AudioService releases it after the engine is terminated.
 */
public class CHolderAudioTrack {
	public AudioTrack m_atMain;
}
