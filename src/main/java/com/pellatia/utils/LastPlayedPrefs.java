/*
 * Stores the last-played track and its playlist in default SharedPreferences, and redraws an
 * activity's "last played" panel from them. saveLastPlayed copies Intent extras into the
 * preferences under the same key names and sets a presence flag. restoreLastPlayedView,
 * hasLastPlayed and the getters read those keys back, and clearLastPlayed resets them.
 * bindResumeButton attaches ResumeClickListener, which uses the same keys to resume playback. A
 * static button reference carries the blinking resume-timer state from one restore call to the
 * next.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AudioArtistUI;
import com.pellatia.library.AudioService;
import com.pellatia.library.FolderViewUI;

public final class LastPlayedPrefs {
	/**
	 * Set only when the timer preference is on, and reused on later restores to stop the animation
	 * and hide the button.
	 */
	private static ImageButton resumeButton = null;

	/**
	 * Missing extras are stored as 0 for ints and null for strings. Commits synchronously and
	 * always returns 0.
	 */
	public static int saveLastPlayed(Intent intent,
			SharedPreferences sharedPreferences) {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("LastPlayedTrackInfoPresent", true); 
		editor.putInt("lptResumeTime",
				intent.getIntExtra("lptResumeTime", 0));
		editor.putInt("lptTrackId",
				intent.getIntExtra("lptTrackId", 0));
		CTrackInfo.trace();
		CTrackInfo.trace();
		editor.putInt("PlayListId",
				intent.getIntExtra("PlayListId", 0));
		editor.putInt("IndexNo",
				intent.getIntExtra("IndexNo", 0));
		editor.putString("PlayListName",
				intent.getStringExtra("PlayListName"));
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();
		editor.putString("lptTitle",
				intent.getStringExtra("lptTitle"));
		editor.putString("lptArtist",
				intent.getStringExtra("lptArtist"));
		editor.putString("lptAlbum",
				intent.getStringExtra("lptAlbum"));
		CTrackInfo.trace();
		CTrackInfo.trace();
		CTrackInfo.trace();
		int nPlayListId = intent.getIntExtra("PlayListId", 0);
		// Playlist 19 also records the folder view's current index; 15, 16 and 17 record the group
		// and child positions instead. Other IDs leave these keys untouched.
		if (nPlayListId == 19) {
			editor.putInt("prefFolderPosition",
					FolderViewUI.getCurrentFolderIndex());
		} else{
			if (nPlayListId == 16 || nPlayListId == 15 || nPlayListId == 17) {
				editor.putInt("prefGroupPosition", AudioArtistUI.getGroupIndex());
				editor.putInt("prefGroupPositionChild", AudioArtistUI.getChildIndex());
			}

		}
		editor.commit();

		return 0;
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public static int getIntPref(String key,
			SharedPreferences sharedPreferences) {
		CTrackInfo.trace();
		CTrackInfo.trace();
		
		return sharedPreferences.getInt(key, 0);
	}

	public static void restoreLastPlayedView(Activity ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int playlist_id = prefs.getInt("PlayListId", 0);
		final TextView playlistName = (TextView) ctx.findViewById(R.id.audio_txtPlaylist);

		if (playlistName != null) {
			String name = prefs.getString("PlayListName", "");

			// Unless the playlist ID is 13, only the text between the first and the last " (" is
			// kept, and only if the two occurrences differ. For example, "A (B (C" becomes "B",
			// while a name with a single " (" is left as is.
			if (playlist_id != 13) {
				int spos = name.indexOf(" (");
				int epos = name.lastIndexOf(" (");
				if ((epos != -1) && (spos != -1) && (epos != spos)) {
					name = name.substring(spos + 2, epos);
				}
			}
			playlistName.setText(name);
		}

		TextView trackName = (TextView) ctx.findViewById(R.id.audio_txtTrack);
		if(trackName != null) {
			trackName.setMovementMethod(new ScrollingMovementMethod());
			trackName.setText(prefs.getString("lptTitle", ""));
		}

		// With no saved track the play and playlist icons are blanked; the track and playlist text
		// above were already set from the stored values, or empty.
		if (false == prefs.getBoolean("LastPlayedTrackInfoPresent", false)) {
			ImageView playIcon = (ImageView) ctx.findViewById(R.id.audio_ivPlay);
			playIcon.setImageBitmap(null);

			ImageView playListIcon = (ImageView) ctx.findViewById(R.id.audio_ivPlaylist);
			playListIcon.setImageBitmap(null);
		} else {
			ImageView playIcon = (ImageView) ctx.findViewById(R.id.audio_ivPlay);
			if (playIcon != null) {
				if (!AudioService.isPlaybackOn(prefs)) {
					playIcon.setImageResource(R.drawable.lpt_play);
				} else {
					playIcon.setImageResource(R.drawable.lpt_pause);
				}
			}

			ImageView playListIcon = (ImageView) ctx.findViewById(R.id.audio_ivPlaylist);
			if(playListIcon != null) {
				int imageId = 0;

				// The order matters: 15, 16 and 17 are matched before the "greater than 14" test.
				// So 19 shows the folder icon, 0 the title icon, and for example 5 falls through
				// to favorites.
				if((playlist_id == 1) || (playlist_id == 15)) {
					imageId = R.drawable.artist;
				} else if ((playlist_id == 2) || (playlist_id == 16)) {
					imageId = R.drawable.album;
				} else if ((playlist_id == 3) || (playlist_id == 17)) {
					imageId = R.drawable.genre;
				} else if (playlist_id == 0) {
					imageId = R.drawable.title;
				} else if(playlist_id > 14) {
					imageId = R.drawable.folder_view;
				} else {
					imageId = R.drawable.favorites;
				}
				playListIcon.setImageResource(imageId);
				
				// A 500 ms fade from opaque to transparent, reversing forever, makes the
				// resume-timer button blink on a one-second cycle.
				if(prefs.getBoolean(ctx.getString(R.string.prefKeyTimer), false) == true
					) {
					Animation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(500);
					anim.setInterpolator(new LinearInterpolator());
					anim.setRepeatCount(Animation.INFINITE);
					anim.setRepeatMode(Animation.REVERSE);

					resumeButton = (ImageButton)ctx.findViewById(R.id.resume_timer);
					resumeButton.setVisibility(View.VISIBLE);
					resumeButton.startAnimation(anim);
				} else {
					if(resumeButton != null) {
						resumeButton.clearAnimation();
						resumeButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * ctx must be an Activity that also implements StatusCallback, because it is cast to both and
	 * registered as the service's primary listener.
	 */
	public static void bindResumeButton(Context ctx, int layoutId) {
		final RelativeLayout btnResume = (RelativeLayout) ((Activity)ctx).findViewById(layoutId);
		btnResume.setOnClickListener(new ResumeClickListener(ctx));
		AudioService.registerPrimaryListener((StatusCallback)ctx);
	}

	/**
	 * Resets the track fields and flag; the saved folder and group positions are left as they are.
	 */
	public static void clearLastPlayed(SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("LastPlayedTrackInfoPresent", false); 
		editor.putInt("lptResumeTime", 0);
		editor.putInt("lptTrackId", -1);
		editor.putInt("PlayListId", 0);
		editor.putInt("IndexNo", 0);
		editor.putString("PlayListName", "");
		editor.putString("lptTitle", "");
		editor.putString("lptArtist", "");
		editor.putString("lptAlbum", "");
		editor.commit();
	}

	public static String getStringPref(String key,
			SharedPreferences sharedPreferences) {
		CTrackInfo.trace();
		CTrackInfo.trace();
		
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Reads the flag that saveLastPlayed sets to true and clearLastPlayed sets to false.
	 */
	public static boolean hasLastPlayed(
			SharedPreferences sharedPreferences) {
		return sharedPreferences.getBoolean("LastPlayedTrackInfoPresent", false);
	}
}
