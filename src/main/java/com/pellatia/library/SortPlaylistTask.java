/*
 * Sorts the FavoriteTrackListUI playlist on a background thread behind a modal progress dialog,
 * then rebuilds the track list on the UI thread. The task reads and writes FavoriteTrackListUI's
 * static playlist id, name, count, id list and adapter, so these must be set before execute is
 * called. onPreExecute creates the dialog, and onPostExecute dismisses it.
 */
package com.pellatia.library;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class SortPlaylistTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private FavoriteTrackListUI owner;


	SortPlaylistTask(FavoriteTrackListUI favoritetracklistui) {
		owner = favoritetracklistui;
	}

	/**
	 * Returns "0" when Pellatia_Command_Sort returns 1, and "1" otherwise. After a result of 1, the
	 * background thread also waits 2000 ms before returning.
	 */
	private static String sortTracks() {
		String sortResult;
		sortResult = "1";
		if (1 == FavoriteTrackListUI.commandFramework.Pellatia_Command_Sort(FavoriteTrackListUI.playListId)){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			sortResult = "0";
		} else {
			CTrackInfo.trace();
	    }
		return sortResult;

	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return sortTracks();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String sortResult = (String) obj;

		// Exceptions from dismiss are ignored so the list can still be rebuilt.
		if (progressDialog.isShowing())
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception exception) {
			}

		// Result "0" comes from a sort call that returned 1 and only logs a trace; any other
		// result reloads the list below.
		if (sortResult.compareToIgnoreCase("0") == 0) {
			CTrackInfo.trace();
		} else {

			FavoriteTrackListUI.trackCount = FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackCount(
					FavoriteTrackListUI.playListId, FavoriteTrackListUI.playListName);

			// With no tracks the warning is shown, but the rebuild still runs and leaves trackIds
			// empty.
			if (FavoriteTrackListUI.trackCount <= 0) {
				Toast.makeText(owner,
						String.format(owner.getString(R.string.strWarningNoTracks),
								FavoriteTrackListUI.playListName), android.widget.Toast.LENGTH_SHORT).show();
			}

			int[] trackid = new int[1];
			int[] idType = new int[1];

			// Ids are fetched one at a time into one-element arrays. A failed fetch keeps a -1
			// slot so trackIds stays as long as trackCount; for example, three tracks with the
			// second fetch failing give [a, -1, c].
			FavoriteTrackListUI.trackIds.clear();
			for (int i = 0; i < FavoriteTrackListUI.trackCount; i++) {
				if (FavoriteTrackListUI.commandFramework.Pellatia_Command_GetTrackList(FavoriteTrackListUI.playListId,
						FavoriteTrackListUI.playListName, i, 1, trackid , idType) == 0) {
					FavoriteTrackListUI.trackIds.add(trackid[0]);
				} else {
					FavoriteTrackListUI.trackIds.add(-1);
				}
			}

			FavoriteTrackListUI.adapter = new TrackListAdapter(owner);
			owner.trackList.setAdapter(FavoriteTrackListUI.adapter);

			owner.updateTitle(FavoriteTrackListUI.playListName, FavoriteTrackListUI.trackCount);

			Animation animation = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.flyin);
			owner.findViewById(android.R.id.list).setAnimation(animation);
			animation.start();
			CTrackInfo.trace();
		}
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(owner);
		String title = owner.getString(R.string.strSortingDlgTitle);
		progressDialog.setTitle(String.format(title, FavoriteTrackListUI.playListName));
		progressDialog.setMessage(owner.getString(R.string.strWaitMsg));
		// The dialog cannot be cancelled, so it stays up until onPostExecute runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object obj[]) {
		Integer values[] = (Integer[]) obj;
		// A progress value of 0 resets the message to the wait text; other values leave it
		// unchanged.
		if (values[0].equals(Integer.valueOf(0)))
			progressDialog.setMessage(owner.getString(R.string.strWaitMsg));
	}
}
