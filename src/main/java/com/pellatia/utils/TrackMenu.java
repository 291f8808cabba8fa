package com.pellatia.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.pellatia.ap.lite.R;

/**
 * Long-press menu of the player's album art, shown as soon as it is created. It searches album
 * art on the internet (request 9993, through the image grid) or picks an image from the gallery
 * (request 9998); the player applies the chosen image in onActivityResult with its own framework
 * and art size.
 */
public final class TrackMenu
{
	final ActionPopup actionPopup;
	final Activity activity;
	final int trackId;
	final String title;
	final String album;

	public TrackMenu(View anchor, Activity activity, int trackId, String title, String album, CCommandFramework framework, int width, int height)
	{
		this.activity = activity;
		this.trackId = trackId;
		this.title = title;
		this.album = album;

		QuickAction search = new QuickAction();
		search.setTitle("Search album art");
		search.setIcon(activity.getResources().getDrawable(R.drawable.album));
		search.setOnClickListener(new TrackMenuClickListener(this, 0));

		QuickAction gallery = new QuickAction();
		gallery.setTitle("Choose from gallery");
		gallery.setIcon(activity.getResources().getDrawable(R.drawable.albumart));
		gallery.setOnClickListener(new TrackMenuClickListener(this, 1));

		actionPopup = new ActionPopup(anchor);
		actionPopup.addAction(search);
		actionPopup.addAction(gallery);
		actionPopup.setArrowPosition(3);
		actionPopup.showAbove();
	}

	final void searchAlbumArt()
	{
		// The title is searched instead when the album is unknown.
		AlbumArtDownloadTask task = new AlbumArtDownloadTask(trackId, title);
		task.setContext(activity);
		task.setAlbumName(album);
		task.execute(activity);
	}

	final void pickFromGallery()
	{
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 9998);
	}
}
