/*
 * Runnable that carries one progress update for a VerticalProgressBar. update overwrites id,
 * progress and fromUser in place, and run passes them to bar.update and then sets the bar's
 * pendingUpdate back to this instance.
 */
package com.pellatia.utils;

final class ProgressRunnable implements Runnable 
{
	ProgressRunnable (VerticalProgressBar bar, int id, int progress, boolean fromUser)
	{
		this.bar = bar;
		this.id = id;
		this.progress = progress;
		this.fromUser = fromUser;
	}
	
	public final void update (int id, int progress, boolean fromUser)
	{
		this.id = id;
		this.progress = progress;
		this.fromUser = fromUser;
	}
	
	@Override
	public final void run () 
	{
		bar.update(id, progress, fromUser);
		bar.pendingUpdate = this;
	}
	
	private VerticalProgressBar bar;
	private int id;
	private int progress;
	private boolean fromUser;
}
