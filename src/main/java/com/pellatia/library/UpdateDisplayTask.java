/*
 * Runnable that carries one lock screen update: the title goes to the elapsed-time view, the
 * subtitle to the total-time view and the progress to the bar. It touches views, so it must run on
 * the UI thread.
 */
package com.pellatia.library;

final class UpdateDisplayTask implements Runnable {
	private LockScreen screen;
	private String title;
	private int progress;
	private String subtitle;
	
	UpdateDisplayTask(LockScreen screen, String title, String sub, int progress) {
		this.screen = screen;
		this.title = title;
		this.subtitle = sub;
		this.progress = progress;
	}

	public final void run() {
		this.screen.timeElapsedView.setText(this.title);
		this.screen.timeTotalView.setText(this.subtitle);
		this.screen.progressBar.setProgress(this.progress);
	}
}
