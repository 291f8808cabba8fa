/*
 * Mutable holder for a cross-fade length in seconds and a gapless playback value.
 */
package com.pellatia.utils;

public final class PlaybackSettings {
	public int CrossFadeSecond;
	public int gaplessPlayback;
}
