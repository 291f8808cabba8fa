package com.pellatia.utils;

import android.view.animation.Interpolator;

/**
 * Interpolator of the popup's action track: it runs past the end, then settles back into place.
 */
final class RailInterpolator implements Interpolator
{
	@Override
	public final float getInterpolation(float t)
	{
		// 1.2 - (1.55t - 1.1)^2: about 0 at t=0, a peak of 1.2 near t=0.71, and about 1 at t=1.
		final float inner = (t * 1.55f) - 1.1f;
		return 1.2f - inner * inner;
	}
}
