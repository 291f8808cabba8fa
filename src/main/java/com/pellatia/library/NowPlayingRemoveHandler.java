package com.pellatia.library;

import com.pellatia.utils.CTrackInfo;

final class NowPlayingRemoveHandler implements OnItemSelectListener {
	/**
	 * Only traces the position. The list is left unchanged.
	 */
	public final void onItemSelected(int which)
	{
		new StringBuilder("TouchListView :: Remove, which=").append(which);
		CTrackInfo.trace();
	}
}
