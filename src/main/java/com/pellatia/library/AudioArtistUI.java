/*
 * Browses the library by one category, taken as an id and name from the launching intent, and
 * shows it as an expandable list. A chosen entry becomes a custom playlist that is returned to the
 * player, opened in TrackListUI or passed to the favorites dialog. A static queue of PlaylistEntry
 * groups is built by buildQueue from CCommandFramework's multi-level counts and lists, and it is
 * shared with static callers: loadPlayList builds it once per category id, and advanceTrack steps
 * through it to make the next or previous playlist. Each custom playlist is created at the
 * category id plus 14. Outcomes go back to the caller as result codes 999, 1006, 1008 or 0.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.BrowseState;
import com.pellatia.utils.CCommandFramework;
import com.pellatia.utils.CTrackInfo;
import com.pellatia.utils.CommandEvent;
import com.pellatia.utils.LastPlayedPrefs;
import com.pellatia.utils.QuickAction;
import com.pellatia.utils.ResultCallback;
import com.pellatia.utils.StatusCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioArtistUI extends Activity implements StatusCallback,
		ResultCallback {
	/**
	 * Static, so the queue outlives the activity and advanceTrack and getCurrentTrackCount can
	 * reach it without an instance. It holds one PlaylistEntry per top-level entry of the current
	 * category, in the order buildQueue received them.
	 */
	private static List groups = new ArrayList();
	/**
	 * Cursor into groups and into the current group's tracks. advanceTrack moves both with
	 * wrap-around, and clearQueue resets both to 0.
	 */
	private static int groupIndex = 0;
	private static int childIndex = 0;
	/**
	 * Track ids of the playlist advanceTrack built last, read back through getTrackId. The array
	 * is sized to the entry's stored track count, which can be larger than the number of ids the
	 * list call actually filled.
	 */
	private static int trackIds[];

	static int savedGroupIndex;
	static int savedChildIndex;
	/**
	 * Category id and name from the launching intent, set in onCreate. They are static so they can
	 * be passed to loadPlayList again after a track is chosen.
	 */
	static int playListId;
	static String playListName;

	int childPosition = -1;
	int firstVisiblePosition;
	/**
	 * Group whose adapter children addAllGroupTracks and playAllGroupTracks read, so it must name
	 * the group being acted on before either of them runs.
	 */
	int groupPosition;

	private SharedPreferences prefs;
	/**
	 * Category whose queue is in groups; 0 means none is built. Because of that, loadPlayList
	 * never builds a queue for category 0.
	 */
	private static int currentPlayListId = 0;
	/**
	 * Category name that buildQueue passes to the command framework. Only loadPlayList sets it, so
	 * when advanceTrack rebuilds for a new id it still uses the last name given there.
	 */
	private static String currentPlayListTitle = null;

	private ArtistSortTask loadTask;
	ExpandableListView artistListView;
	static Intent playListIntent;
	ExpandableListAdapter listAdapter;
	static Bitmap headerBitmap;
	com.pellatia.utils.BrowseState menu;
	com.pellatia.utils.ActionPopup actionPopup;
	CCommandFramework commandFramework;

	public static int getGroupIndex() {
		return groupIndex;
	}

	public static int getTrackId(int index) {
		return trackIds[index];
	}

	public static void setPosition(int group, int child) {
		groupIndex = group;
		childIndex = child;
	}

	/**
	 * Rebuilds the shared queue only when the id differs from the one already built. clearQueue
	 * resets currentPlayListId to 0, so the id and title are stored after that call and then read
	 * by buildQueue. A repeated call with the same id keeps the queue and its cursor.
	 */
	public static void loadPlayList(int id, String plTitle) {
		boolean toBuildQueue = false;

		if (currentPlayListId != id) {
			clearQueue();
			currentPlayListId = id;
			currentPlayListTitle = plTitle;
			toBuildQueue = true;
		}

		if (toBuildQueue)
			buildQueue(currentPlayListId);

	}

	// ////////////////////////////////////////////////////////////////////
	// Collects the tracks of all albums below the given level entry and
	// hands them to the menu
	// ////////////////////////////////////////////////////////////////////
	void addAllGroupTracks(int levelId) {
		// Counts the album entries one level below levelId. A result of 0 still runs the rest of
		// the method and hands an empty id list to the dialog.
		int albumCount = commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
				playListId, playListName, levelId, 1);

		if (albumCount >= 0) {
			int albumIds[] = new int[albumCount];
			int albumLevelIds[] = new int[albumCount];
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, levelId, 1, albumCount, 0,
					albumIds, albumLevelIds);

			// Count the tracks of all albums
			int totalTracks = 0;
			// The first pass only adds up the per-album track counts at level 2, so the combined
			// array can be sized once. For example, albums with 3 and 5 tracks give totalTracks 8.
			for (int index = 0; index < count; index++) {
				CTrackInfo trackInfo = new CTrackInfo();
				commandFramework.Pellatia_Command_GetTrackInfo(albumIds[index],
						trackInfo);
				totalTracks += commandFramework
						.Pellatia_Command_GetMultiLevelTrackCount(playListId,
								playListName, albumLevelIds[index], 2);
			}

			int allTrackIds[] = new int[totalTracks];
			int position = 0;
			for (int index = 0; index < count; index++) {
				CTrackInfo trackInfo = new CTrackInfo();
				commandFramework.Pellatia_Command_GetTrackInfo(albumIds[index],
						trackInfo);
				int trackCount = commandFramework
						.Pellatia_Command_GetMultiLevelTrackCount(playListId,
								playListName, albumLevelIds[index], 2);
				int albumTrackIds[] = new int[trackCount];
				int albumTrackLevelIds[] = new int[trackCount];
				// The level id used for this album's tracks comes from the adapter child at
				// groupPosition and the same index. The adapter's children for that group must
				// therefore be in the order the framework returned the albums.
				TrackEntry album = (TrackEntry) listAdapter.getChild(
						groupPosition, index);
				commandFramework.Pellatia_Command_GetMultiLevelTrackList(
						playListId, playListName, album.count, 2, trackCount,
						0, albumTrackIds, albumTrackLevelIds);

				// Appends this album's ids after the previous ones. With 3 and then 5 tracks, the
				// second album fills positions 3 to 7.
				int trackIndex = 0;
				while (trackIndex < trackCount) {
					allTrackIds[position] = albumTrackIds[trackIndex];
					trackIndex++;
					position++;
				}
			}

			menu.setIds(allTrackIds, totalTracks);
			menu.showAddToFavDialog();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Hands the tracks of the given level entry to the menu
	// ////////////////////////////////////////////////////////////////////
	void addLevelTracks(int levelId, int level) {
		int trackCount = commandFramework
				.Pellatia_Command_GetMultiLevelTrackCount(playListId,
						playListName, levelId, level);

		if (trackCount >= 0) {
			int levelTrackIds[] = new int[trackCount];
			int levelTrackLevelIds[] = new int[trackCount];
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, levelId, level, trackCount, 0,
					levelTrackIds, levelTrackLevelIds);

			// Only the count the list call actually returned is passed on, not the count asked
			// for.
			menu.setIds(levelTrackIds, count);
			menu.showAddToFavDialog();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Builds a playlist of all album tracks below the given level entry
	// and returns it to the player
	// ////////////////////////////////////////////////////////////////////
	void playAllGroupTracks(String title, int levelId) {
		String nameToUse = playListName + " (" + title;

		int albumCount = commandFramework.Pellatia_Command_GetMultiLevelTrackCount(
				playListId, playListName, levelId, 1);

		// Needs at least one album entry; with none, no playlist is made and the activity stays
		// open.
		if (albumCount > 0) {
			int albumIds[] = new int[albumCount];
			int albumLevelIds[] = new int[albumCount];
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, levelId, 1, albumCount, 0,
					albumIds, albumLevelIds);

			// Count the tracks of all albums
			int totalTracks = 0;
			for (int index = 0; index < count; index++) {
				CTrackInfo trackInfo = new CTrackInfo();
				commandFramework.Pellatia_Command_GetTrackInfo(albumIds[index],
						trackInfo);
				totalTracks = commandFramework
						.Pellatia_Command_GetMultiLevelTrackCount(playListId,
								playListName, albumLevelIds[index], 2)
						+ totalTracks;
			}

			int allTrackIds[] = new int[totalTracks];
			int position = 0;
			for (int index = 0; index < count; index++) {
				CTrackInfo trackInfo = new CTrackInfo();
				commandFramework.Pellatia_Command_GetTrackInfo(albumIds[index],
						trackInfo);
				int trackCount = commandFramework
						.Pellatia_Command_GetMultiLevelTrackCount(playListId,
								playListName, albumLevelIds[index], 2);
				int albumTrackIds[] = new int[trackCount];
				int albumTrackLevelIds[] = new int[trackCount];
				TrackEntry album = (TrackEntry) listAdapter.getChild(
						groupPosition, index);
				commandFramework.Pellatia_Command_GetMultiLevelTrackList(
						playListId, playListName, album.count, 2, trackCount,
						0, albumTrackIds, albumTrackLevelIds);

				int trackIndex = 0;
				while (trackIndex < trackCount) {
					allTrackIds[position] = albumTrackIds[trackIndex];
					trackIndex++;
					position++;
				}
			}

			// The custom playlist id is the category id plus 14. advanceTrack subtracts the same
			// offset from whichList, so a later advance finds this category again.
			commandFramework.Pellatia_Command_CreateCustomPlayList(
					playListId + 14, nameToUse, allTrackIds, totalTracks, 0);

			playListIntent = new Intent();
			playListIntent.setClassName(getString(R.string.strPackageName),
					CTrackInfo.getPlayerClassName(
							PreferenceManager.getDefaultSharedPreferences(this),
							playListId));
			playListIntent.putExtra("PlayListId", playListId + 14);
			playListIntent.putExtra("PlayListName", nameToUse);
			playListIntent.putExtra("CallFromNotification", 0);

			// The starting track follows the menu's sort order: 0 starts at the first id and any
			// other value at the last. For example, 6 tracks with a non-zero order give IndexNo 5
			// and that track's title.
			if (menu.loadSortOrder() == 0) {
				String trackTitle = commandFramework.Pellatia_Command_GetTrackInfo(
						allTrackIds[0], 3, (String) null);
				playListIntent.putExtra("TrackTitle", trackTitle);
				playListIntent.putExtra("IndexNo", 0);
			} else {
				String trackTitle = commandFramework.Pellatia_Command_GetTrackInfo(
						allTrackIds[totalTracks - 1], 3, (String) null);
				playListIntent.putExtra("TrackTitle", trackTitle);
				playListIntent.putExtra("IndexNo", totalTracks - 1);
			}

			// Result 999 hands the playlist to the caller. Unlike the 1006 paths, this path does
			// not remove the custom list.
			setResult(999, playListIntent);
			finish();
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Builds a playlist of the tracks of the given level entry and returns
	// it to the player
	// ////////////////////////////////////////////////////////////////////
	void playLevelTracks(String title, int levelId, int level) {
		String nameToUse = playListName + " (" + title;

		int trackCount = commandFramework
				.Pellatia_Command_GetMultiLevelTrackCount(playListId,
						playListName, levelId, level);

		if (trackCount > 0) {
			int levelTrackIds[] = new int[trackCount];
			int levelTrackLevelIds[] = new int[trackCount];
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, levelId, level, trackCount, 0,
					levelTrackIds, levelTrackLevelIds);

			// Uses the returned count rather than trackCount, so the IndexNo chosen below stays
			// within the filled ids.
			commandFramework.Pellatia_Command_CreateCustomPlayList(
					playListId + 14, nameToUse, levelTrackIds, count, 0);

			playListIntent = new Intent();
			playListIntent.setClassName(getString(R.string.strPackageName),
					CTrackInfo.getPlayerClassName(
							PreferenceManager.getDefaultSharedPreferences(this),
							playListId));
			playListIntent.putExtra("PlayListId", playListId + 14);
			playListIntent.putExtra("PlayListName", nameToUse);
			playListIntent.putExtra("CallFromNotification", 0);

			if (menu.loadSortOrder() == 0) {
				String trackTitle = commandFramework.Pellatia_Command_GetTrackInfo(
						levelTrackIds[0], 3, (String) null);
				playListIntent.putExtra("TrackTitle", trackTitle);
				playListIntent.putExtra("IndexNo", 0);
			} else {
				String trackTitle = commandFramework.Pellatia_Command_GetTrackInfo(
						levelTrackIds[count - 1], 3, (String) null);
				playListIntent.putExtra("TrackTitle", trackTitle);
				playListIntent.putExtra("IndexNo", count - 1);
			}

			setResult(999, playListIntent);
			finish();
		}
	}

	public static int getChildIndex() {
		return childIndex;
	}

	// ////////////////////////////////////////////////////////////////////
	// advanceTrack
	//
	// Description:
	// Moves to the next or previous group (or child) and builds the
	// playlist for it
	//
	// return
	// The newly created playlist name
	//
	public static String advanceTrack(int whichList, int advance) {
		String title;
		boolean toBuildQueue = false;
		TrackEntry entry;
		CCommandFramework commandFramework;

		// whichList is a custom playlist id, so subtracting 14 gives back the category id; for
		// example, 15 gives category 1.
		int playListId = whichList - 14;
		if (currentPlayListId != playListId)
			toBuildQueue = true;

		// Also rebuilds when the queue is empty, even for the same id. The category name comes
		// from currentPlayListTitle, which this method never changes.
		if ((groups.size() == 0) || toBuildQueue) {
			if (toBuildQueue)
				clearQueue();

			currentPlayListId = playListId;
			buildQueue(currentPlayListId);
		}

		PlaylistEntry playList;

		// Lists 1 and 15 step through each group's children, because only buildQueue's category 1
		// branch adds children. Every other list steps through the groups themselves.
		if ((whichList != 1) && (whichList != 15)) {
			// ////////////////////////////////////////////////////////////////
			// We are using the current level for next and prev
			// ////////////////////////////////////////////////////////////////
			if (advance >= 0) {
				// Forward wrap: from the last group, groupIndex becomes -1 so adding 1 lands on 0.
				// For example, with 4 groups, groupIndex 3 moves to group 0. childIndex is reset
				// because a group entry has no child position.
				if ((groupIndex == (groups.size() - 1)))
					groupIndex = -1;

				int listToGet = groupIndex + 1;
				playList = (PlaylistEntry) groups.get(listToGet);
				entry = playList.info;
				groupIndex = listToGet;
				childIndex = 0;
			} else {
				// Backward wrap: groupIndex 0 is set to the group count so subtracting 1 lands on
				// the last group.
				if (groupIndex == 0)
					groupIndex = groups.size();

				int listToGet = groupIndex - 1;
				playList = (PlaylistEntry) groups.get(listToGet);
				entry = playList.info;
				groupIndex = listToGet;
				childIndex = 0;
			}
		} else {
			// ////////////////////////////////////////////////////////////////
			// We are using the children for next and prev
			// ////////////////////////////////////////////////////////////////
			playList = (PlaylistEntry) groups.get(groupIndex);
			if (advance >= 0) {
				// Past the last child, -1 marks a move to the next group (wrapping to 0), whose
				// first child is then taken. For example, 3 albums with childIndex 2 move to the
				// next group with childIndex 0.
				if ((childIndex == (playList.tracks.size() - 1)))
					childIndex = -1;

				if (childIndex == -1) {
					if ((groupIndex == (groups.size() - 1)))
						groupIndex = 0;
					else
						groupIndex++;

					playList = (PlaylistEntry) groups.get(groupIndex);
					childIndex = -1;
				}

				int listToGet = childIndex + 1;
				entry = (TrackEntry) playList.tracks.get(listToGet);
				childIndex = listToGet;
			} else {
				// Moving back from the first child, childIndex equal to the size marks a move to
				// the previous group (wrapping to the last). childIndex is then set to that
				// group's size, so subtracting 1 gives its last child.
				if (childIndex == 0)
					childIndex = playList.tracks.size();

				if (childIndex == playList.tracks.size()) {
					if ((groupIndex == 0))
						groupIndex = groups.size() - 1;
					else
						groupIndex--;

					playList = (PlaylistEntry) groups.get(groupIndex);
					childIndex = (playList.tracks.size());
				}

				int listToGet = childIndex - 1;
				entry = (TrackEntry) playList.tracks.get(listToGet);
				childIndex = listToGet;
			}
		}

		commandFramework = new CCommandFramework();

		// ////////////////////////////////////////////////////////////////////
		// Now that we have the play list, convert it
		// ////////////////////////////////////////////////////////////////////
		int end = playList.name.indexOf(" - ");
		if (end != -1)
			playList.name = playList.name.substring(0, end);

		title = playList.name + " - " + entry.title;
		// buildQueue stored the track count in entry.index, the level id in entry.count and the
		// level below the group in playList.id. The list call therefore asks category
		// playList.size for the tracks under this entry.
		trackIds = new int[entry.index];
		int trackIdCounts[] = new int[entry.index];

		int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
				playList.size, playList.name, entry.count, playList.id,
				entry.index, 0, trackIds, trackIdCounts);

		// Created at playList.size plus 14, the category id plus the same offset used by the
		// instance methods.
		commandFramework.Pellatia_Command_CreateCustomPlayList(playList.size + 14,
				title, trackIds, count, 0);

		return title;
	}

	// ////////////////////////////////////////////////////////////////////
	// Builds a playlist of the tracks of the given level entry and opens
	// it in the track list
	// ////////////////////////////////////////////////////////////////////
	void showTrackList(String title, int levelId, int level) {
		String fullName = playListName + " - " + title;
		firstVisiblePosition = artistListView.getFirstVisiblePosition();

		// Drop the "(count)" part from the name
		String nameToUse = fullName.replace(
				fullName.substring(fullName.lastIndexOf("("),
						fullName.lastIndexOf(")") + 1), "");

		int trackCount = commandFramework
				.Pellatia_Command_GetMultiLevelTrackCount(playListId,
						playListName, levelId, level);

		if (trackCount >= 0) {
			int levelTrackIds[] = new int[trackCount];
			int levelTrackLevelIds[] = new int[trackCount];
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, playListName, levelId, level, trackCount, 0,
					levelTrackIds, levelTrackLevelIds);

			commandFramework.Pellatia_Command_CreateCustomPlayList(
					playListId + 14, nameToUse, levelTrackIds, count, 0);

			Intent intent = new Intent();
			intent.setClassName(getString(R.string.strPackageName),
					"com.pellatia.library.TrackListUI");
			intent.putExtra("PlayListId", playListId + 14);
			intent.putExtra("PlayListName", nameToUse);
			intent.putExtra("TrackListTitle", title);
			// onActivityResult checks for request code 9999 to pass on a chosen track or reload
			// the list.
			startActivityForResult(intent, 9999);
		}
	}

	/**
	 * Resets currentPlayListId to 0, so the next loadPlayList or advanceTrack for any non-zero id
	 * builds a fresh queue. Child lists are emptied before the group list is dropped.
	 */
	public static void clearQueue() {
		int i;

		for (i = 0; i < groups.size(); i++) {
			if (((PlaylistEntry) groups.get(i)).tracks != null)
				((PlaylistEntry) groups.get(i)).tracks.clear();
		}
		groups.clear();
		groupIndex = 0;
		childIndex = 0;
		currentPlayListId = 0;
	}

	/**
	 * Returns the multi-level count stored for the current group, or for its current child where
	 * advanceTrack steps through the children (category 1), or 0 when no queue has been built.
	 */
	public static int getCurrentTrackCount() {
		if (groups.size() == 0)
			return 0;
		else {
			PlaylistEntry playList = (PlaylistEntry) groups.get(groupIndex);
			return playList.size == 1 ? ((TrackEntry) playList.tracks.get(childIndex)).index
					: (playList.info.index);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// buildQueue
	//
	// inputs
	//
	// playListId - A unique id representing the playlist to get
	//
	// Description:
	// Builds the groups for the requested category. For artists the
	// albums of each artist are added as children.
	//
	private static void buildQueue(int playListId) {
		String category = currentPlayListTitle;

		CCommandFramework commandFramework;
		commandFramework = new CCommandFramework();

		// ////////////////////////////////////////////////////////////////
		// Now get our top level
		// ////////////////////////////////////////////////////////////////
		int multiLevelTrackCount = commandFramework
				.Pellatia_Command_GetMultiLevelTrackCount(playListId, category, 0,
						0);

		CTrackInfo.trace();

		if (multiLevelTrackCount > 0) {
			// ////////////////////////////////////////////////////////
			// Build our track list for the requested category
			// Remember that tracks at this level are in reality a
			// genre, artist, or album string and not a physical
			// track.
			// ////////////////////////////////////////////////////////

			int trackAtLevelIds[] = new int[multiLevelTrackCount];
			int trackAtLevelIdCounts[] = new int[multiLevelTrackCount];
			// The second array receives each entry's level id. It is stored in info.count and used
			// as the parent for the next level's queries.
			int count = commandFramework.Pellatia_Command_GetMultiLevelTrackList(
					playListId, category, 0, 0, multiLevelTrackCount, 0,
					trackAtLevelIds, trackAtLevelIdCounts);

			for (int index = 0; index < count; index++) {
				CTrackInfo trackInfo = new CTrackInfo();
				commandFramework.Pellatia_Command_GetTrackInfo(
						trackAtLevelIds[index], trackInfo);

				// ////////////////////////////////////////////////////////
				// Get the multi level count for the track string
				// ////////////////////////////////////////////////////////
				int mlCount = commandFramework
						.Pellatia_Command_GetMultiLevelTrackCount(playListId,
								category, trackAtLevelIdCounts[index], 1);

				// Each group stores the category id in size and the category name in name. Its
				// info holds the top-level track id, the level id and the count one level down.
				PlaylistEntry playList = new PlaylistEntry();
				playList.info.trackId = trackAtLevelIds[index];
				playList.info.count = trackAtLevelIdCounts[index];
				playList.info.index = mlCount;
				playList.size = playListId;
				playList.name = category;

				// Adjust the level used for the entries below this one
				if (playListId == 1) {
					playList.id = 2;

					if (mlCount > 0) {
						playList.info.title = trackInfo.m_sArtist;

						// ////////////////////////////////////////
						// Get the albums
						// ////////////////////////////////////////
						int trackIdsForAlbums[] = new int[mlCount];
						int trackIdAlbumsCounts[] = new int[mlCount];
						int countAlbums = commandFramework
								.Pellatia_Command_GetMultiLevelTrackList(
										playListId, category,
										trackAtLevelIdCounts[index],
										1,
										mlCount, 0, trackIdsForAlbums,
										trackIdAlbumsCounts);

						for (int indexAlbum = 0; indexAlbum < countAlbums; indexAlbum++) {
							// trackInfo is reused, so after this loop it holds the last album's
							// fields instead of the artist's.
							commandFramework
									.Pellatia_Command_GetTrackInfo(
											trackIdsForAlbums[indexAlbum],
											trackInfo);

							// ////////////////////////////////////
							// Get the multi level count for the
							// track string
							// ////////////////////////////////////
							int albumTrackCount = commandFramework
									.Pellatia_Command_GetMultiLevelTrackCount(
											playListId,
											category,
											trackIdAlbumsCounts[indexAlbum],
											2);

							TrackEntry album = new TrackEntry();
							album.trackId = trackIdsForAlbums[indexAlbum];
							album.count = trackIdAlbumsCounts[indexAlbum];
							album.index = albumTrackCount;

							// Both branches set the same " (n)" title, which is the kind of group
							// showTrackList strips. A count of 0 leaves the album title unset.
							if (albumTrackCount == 1) {
								album.title = trackInfo.m_sAlbum + " ("
										+ albumTrackCount + ")";
							} else if (albumTrackCount > 1) {
								album.title = trackInfo.m_sAlbum + " ("
										+ albumTrackCount + ")";
							}

							// ////////////////////////////////////
							// Now add the album to our tracks
							// list
							// ////////////////////////////////////
							playList.tracks.add(album);
						}
					}
				} else if (playListId == 2) {
					playList.id = 1;

					if (mlCount == 1) {
						playList.info.title = trackInfo.m_sAlbum;
					} else if (mlCount > 1) {
						playList.info.title = trackInfo.m_sAlbum;
					}
				} else if (playListId == 3) {
					playList.id = 1;

					if (mlCount == 1) {
						playList.info.title = trackInfo.m_sGenre;
					} else if (mlCount > 1) {
						playList.info.title = trackInfo.m_sGenre;
					}
				}

				groups.add(playList);
			} // for index to count
		}
	}

	@Override
	public final void onStatus(String message, int code) {
		// Code 41 closes the activity. It clears the timer preference, returns 1006 with the last
		// playlist intent built here, and removes the custom list at playListId plus 14.
		if (code == 41) {
			CTrackInfo.trace();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(getString(R.string.prefKeyTimer), false);
			editor.commit();

			setResult(1006, playListIntent);

			// Finally get rid of our playlist
			commandFramework.Pellatia_Command_RemoveCustomPlayList(playListId
					+ 14, playListName);
			finish();
		} else {
			// Code 5 carries the name typed for a new favorites list; the chosen tracks are added
			// to it and the result is shown.
			if (code == 5) {
				int trackIndex = menu.addToFavorites(message);
				menu.showAddFavResult(message, trackIndex);
			}

			boolean playbackOn = AudioService.isPlaybackOn(prefs);
			// Code 5 also reaches this check. Code 2 restores the last-played view only while
			// playback is off; code 40 always restores it.
			if (((code == 2) && !playbackOn)
					|| (code == 40)) {
				LastPlayedPrefs.restoreLastPlayedView(this);
			}
		}
	}

	@Override
	public final void onResult(CommandEvent event) {
		int id = event.getCommandId();

		switch (id) {
		// Command 20 returns 1008 naming the browse category itself, not the plus-14 custom list,
		// and stores GRID as the custom view preference before closing.
		case 20:
			Intent intent = new Intent();
			intent.setClassName(getString(R.string.strPackageName), CTrackInfo
					.getPlayerClassName(
							PreferenceManager.getDefaultSharedPreferences(this),
							playListId));

			intent.putExtra("PlayListId", playListId);
			intent.putExtra("PlayListName", playListName);
			setResult(1008, intent);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("CustomView", "GRID");
			editor.commit();

			finish();
			break;

		default:
			menu.handleAction(id);
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, final int resultCode,
			final Intent resultData) {
		CTrackInfo.trace();

		// A 1006 from a child is passed on with an empty intent and the custom list is removed.
		// super.onActivityResult is not called on this path.
		if (resultCode == 1006) {
			CTrackInfo.trace();

			// ////////////////////////////////////////////////////
			// Pass the result on and close
			// ////////////////////////////////////////////////////
			setResult(1006, new Intent());

			// Finally get rid of our playlist
			commandFramework.Pellatia_Command_RemoveCustomPlayList(playListId
					+ 14, playListName);

			finish();
		} else {
			if (reqCode == 9999) {
				// ////////////////////////////////////////////////
				// A track was selected: pass the result on,
				// restore our position and close
				// ////////////////////////////////////////////////
				if (resultCode == 999) {
					// After a track is chosen, the queue is rebuilt for this category with its
					// name as the title buildQueue needs, and the saved cursor is restored so
					// advanceTrack continues from this point.
					setResult(resultCode, resultData);

					loadPlayList(playListId, playListName);
					setPosition(savedGroupIndex, savedChildIndex);

					finish();
				} else if ((resultCode == 0)
						|| (resultCode == -555) || (resultCode == -99)) {
					loadTask = new ArtistSortTask(AudioArtistUI.this);
					loadTask.execute(new Context[] { AudioArtistUI.this });

					// Manage our fly out arrows
					artistListView.setGroupIndicator(getResources().getDrawable(
							R.drawable.artist_arrows));
					setTitle(getResources().getStringArray(R.array.strarrSubList)[playListId]);

					// Finally get rid of our playlist
					commandFramework.Pellatia_Command_RemoveCustomPlayList(
							playListId + 14,
							playListName);
				}
			}

			CTrackInfo.trace();

			super.onActivityResult(reqCode, resultCode, resultData);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Close the popup if it's open
		if (menu != null)
			menu.hideMenu();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.pellatia.utils.BrowseState.applyOrientation(this);
		commandFramework = AudioService.initFramework(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.artist_main);

		if (AudioService.isEngineStarted() == false) {
			CTrackInfo.trace();
			finish();
		}

		headerBitmap = CTrackInfo.getDefaultThumbnail(this, 2);

		// Get the playlist for this index
		Intent intent = getIntent();
		playListId = intent.getIntExtra("PlayListId", 0);
		playListName = intent.getStringExtra("PlayListName");

		menu = new BrowseState(1, this);
		menu.setStatusCallback(this);
		menu.setInflater(getLayoutInflater());
		menu.setResultCallback(this);
		menu.setHideOnClick();
		menu.setColumnsPortrait(1);
		menu.setColumnsLandscape(1);
		menu.buildGridViewMenu();
		QuickAction addFavAction = new QuickAction();
		addFavAction.setTitle(getString(R.string.strQAAddToFav));
		addFavAction.setIcon(getResources().getDrawable(
				R.drawable.omenu_addfav));
		addFavAction.setOnClickListener(new ArtistActionClickListener(this));

		QuickAction playAll = new QuickAction();
		playAll.setTitle(getString(R.string.strQAPlayAll));
		playAll.setIcon(getResources().getDrawable(R.drawable.now_playing_qm));
		playAll.setOnClickListener(new ArtistPlayClickListener(this));

		artistListView = (ExpandableListView) findViewById(R.id.artist_listView);
		artistListView
				.setOnChildClickListener(new ArtistChildClickListener(this));
		artistListView
				.setOnGroupClickListener(new ArtistGroupClickListener(this));
		artistListView
				.setOnItemLongClickListener(new ArtistItemLongClickListener(
						this, addFavAction, playAll));

		// ArtistSortTask loads the list content. onActivityResult starts it again when TrackListUI
		// returns without a choice.
		loadTask = new ArtistSortTask(AudioArtistUI.this);
		loadTask.execute(new Context[] { AudioArtistUI.this });

		// Manage our fly out arrows
		artistListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.artist_arrows));
		// playListId indexes strarrSubList, so it must be within that array's bounds.
		setTitle(getResources().getStringArray(R.array.strarrSubList)[playListId]);

		QuickAction.showHints(prefs, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bDone = false;

		CTrackInfo.trace();

		// The menu key toggles the popup only for category 2. Other keys, and the menu key in
		// other categories, go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_MENU)
				&& (playListId == 2)) {
			menu
					.toggleMenu(findViewById(R.id.artist_listView));
			bDone = true;
		} else {
			// Back first closes an open popup and consumes the key. Otherwise result 0
			// (RESULT_CANCELED) is set before the default handling runs.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (menu.isMenuShown()) {
					// Make sure to close the popup if it's
					// open
					menu.hideMenu();
					return true;
				}
				
				setResult(0);
			}

			bDone = super.onKeyDown(keyCode, event);
		}

		return bDone;
	}

	@Override
	protected void onResume() {
		CTrackInfo.trace();

		// Orientation and theme are applied again on every resume, not only at creation.
		com.pellatia.utils.BrowseState.applyOrientation(this);

		PreferencesUI.applyTheme(this);

		LastPlayedPrefs.bindResumeButton(this, R.id.tracklist_resume_bar);
		LastPlayedPrefs.restoreLastPlayedView(this);

		CTrackInfo.trace();
		super.onResume();
	}
}
