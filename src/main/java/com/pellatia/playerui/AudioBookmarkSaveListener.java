package com.pellatia.playerui;

import android.view.View;

/**
 * The listener for saving a bookmark.
 *
 */
final class AudioBookmarkSaveListener implements View.OnClickListener {

	/** The audio media player. */
	private AudioMediaPlayer player;

	/**
	 * Instantiates the AudioBookmarkSaveListener class.
	 *
	 * @param audioPlayer The audio media player.
	 */
	AudioBookmarkSaveListener(AudioMediaPlayer audioPlayer) {
		this.player = audioPlayer;
	}

	/**
	 * Adds a bookmark and calls refresh when the click action occurs.
	 */
	@Override
	public final void onClick(final View view) {
		// The bookmark is keyed by the shared current track id. refresh follows at once so the
		// list shows it.
		player.bookmarks.addBookmark(AudioMediaPlayer.trackInfo.m_iTrackId);
		player.bookmarks.refresh();
	}

}
