package com.pellatia.utils;

/**
 * Deferred bar update; update() replaces the values before run, so one instance carries only the
 * latest values.
 */
final class ProgressRunnable implements Runnable 
{
	ProgressRunnable (VerticalProgressBar bar, int progress, int max, boolean animate)
	{
		this.bar = bar;
		this.progress = progress;
		this.max = max;
		this.animate = animate;
	}
	
	public final void update (int progress, int max, boolean animate)
	{
		this.progress = progress;
		this.max = max;
		this.animate = animate;
	}
	
	@Override
	public final void run () 
	{
		bar.update(progress, max, animate);
		// After running, this instance is stored back on the bar as its pending update.
		bar.pendingUpdate = this;
	}
	
	private VerticalProgressBar bar;
	private int progress;
	private int max;
	private boolean animate;
}
