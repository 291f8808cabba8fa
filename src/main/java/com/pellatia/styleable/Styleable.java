/*
 * Groups attribute id arrays with index constants for four styleables. Each int constant gives the
 * position of one attribute in the array that shares its prefix, and every array position has
 * exactly one such constant. For example, ProgressBar_android_max is 2, the third entry of
 * ProgressBar.
 */
package com.pellatia.styleable;

public final class Styleable {
	public static final int[] ProgressBar = { 0x0101011f, 0x01010120,
			0x01010136, 0x01010137, 0x01010138, 0x0101013c, 0x0101013f,
			0x01010140 };

	public static final int ProgressBar_android_max = 2;

	public static final int ProgressBar_android_secondaryProgress = 4;

	public static final int[] Theme = { 0x01010033 };

	public static final int[] SeekBar = { 0x01010142, 0x01010143 };

	public static final int SeekBar_android_thumb = 0;

	public static final int SeekBar_android_thumbOffset = 1;

	public static final int ProgressBar_android_maxHeight = 1;

	public static final int ProgressBar_android_progress = 3;

	public static final int Theme_android_disabledAlpha = 0;

	public static final int ProgressBar_android_maxWidth = 0;

	public static final int ProgressBar_android_minWidth = 6;

	public static final int ProgressBar_android_minHeight = 7;

	/**
	 * The five TouchListView entries are covered by indices 0 to 4, from normal_height at 0
	 * through remove_mode at 4.
	 */
	public static final int[] TouchListView = { 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a };

	public static final int TouchListView_dragndrop_background = 3;

	public static final int TouchListView_remove_mode = 4;

	public static final int TouchListView_grabber = 2;

	public static final int ProgressBar_android_progressDrawable = 5;

	public static final int TouchListView_expanded_height = 1;

	public static final int TouchListView_normal_height = 0;
}
