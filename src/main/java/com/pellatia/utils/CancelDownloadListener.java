/*
 * Handles a dialog button click by cancelling the held album art download task, with interruption
 * of its running thread allowed.
 */
package com.pellatia.utils;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {

  private AlbumArtDownloadTask task;

  CancelDownloadListener(AlbumArtDownloadTask task) {
    this.task = task;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    task.cancel(true);
  }
}
