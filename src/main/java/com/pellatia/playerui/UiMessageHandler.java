package com.pellatia.playerui;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the player's own timed messages on the UI thread. 100 arrives every 5 s from
 * progressScheduler and shows the next line of the track info. 101 drops the one-shot
 * trackScheduler and, while a track plays, restarts the spectrum analyser as its last toggle
 * (prefKeyShowSA) left it.
 */
final class UiMessageHandler extends Handler {
	private PlayerUI player;

	UiMessageHandler(PlayerUI player) {
		super();
		this.player = player;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 100) {
			if (player.titleLines.size() > 0) {
				player.titleIndex = (player.titleIndex + 1) % player.titleLines.size();
				player.trackInfoView.setText((CharSequence) player.titleLines.get(player.titleIndex));
			}
		} else if (msg.what == 101) {
			if (player.trackScheduler != null) {
				player.trackScheduler.shutdown();
				PlayerUI.clearTrackScheduler(player);
			}
			if (player.spectrumView != null && player.currentTrack.m_iIsPlayed == 1) {
				player.spectrumView.setShowSpectrum(player.prefs.getBoolean("prefKeyShowSA", false));
			}
		}
	}
}
