package com.pellatia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.pellatia.library.CHolderAudioTrack;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the bridge to the player's native media engine (libcfjni.so, reached through JNI),
 * which is not in the repository and cannot be had. The work is done here in Java: the media path
 * is walked for audio files and their tags and durations are read with jaudiotagger; the library,
 * the playlists and the bookmarks are kept in a plain file under the database path; the active
 * list is walked with shuffle and repeat, and a play clock runs over each track's real duration
 * and is reported through PollUpdates. No sound is produced (the output device is not rebuilt),
 * and the licence, trial and integrity checks (PSec_*) stay in force: nothing is unlocked.
 * All state is static, because the code makes many instances and expects one engine.
 */
public class CCommandFramework {
	public static boolean betaMode = false;
	public static boolean isBeta = false;
	public static boolean playbackLimited = false;
	public static boolean g_bSecurityValid = false;

	private static final Object LOCK = new Object();
	private static final String[] EXTENSIONS = { ".mp3", ".m4a", ".m4b", ".ogg", ".oga", ".flac", ".wav", ".wma", ".aif", ".aiff" };
	private static final int[] SLOTS = { 7, 14, 15, 16, 17, 19 };	// lists kept by id: recently played, groups (14: the launcher's grid), folder
	private static final int RECENT_MAX = 100;
	private static final int END = 0x80000000;
	private static final int VERSION = 2;
	private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

	private static String databasePath;
	private static String mediaPath;
	private static boolean loaded;
	private static int nextId;
	private static HashMap<Integer, Track> tracks = new HashMap<Integer, Track>();
	private static HashMap<String, Track> byPath = new HashMap<String, Track>();
	private static HashMap<String, Track> formerTracks = new HashMap<String, Track>();
	private static ArrayList<PlayList> userLists = new ArrayList<PlayList>();
	private static PlayList[] slots = new PlayList[20];
	private static HashMap<Integer, ArrayList<String>> bookmarks = new HashMap<Integer, ArrayList<String>>();
	private static final ArrayList<Integer> EMPTY = new ArrayList<Integer>();

	// Orders rebuilt after each change: 0 title, 1 artist, 2 album, 3 genre; recently added; folders
	private static boolean dirty = true;
	private static ArrayList<ArrayList<Integer>> orders = new ArrayList<ArrayList<Integer>>();
	private static ArrayList<Integer> recentlyAdded = new ArrayList<Integer>();
	private static ArrayList<ArrayList<Integer>> folders = new ArrayList<ArrayList<Integer>>();

	// The active list ("now playing") and the player
	private static int activeList = -1;
	private static String activeName = "";
	private static ArrayList<Integer> queue = new ArrayList<Integer>();
	private static ArrayList<Integer> playOrder = new ArrayList<Integer>();
	private static int current, orderPos;
	private static int shuffleMode, repeatMode, sortOrder, decodingMode = 100;
	private static int trackId = -1, state = STOPPED, position, speed = 1;
	private static long clockStart, lastElapsed;
	private static boolean nextNoticeSent;
	private static boolean failed;	// the track to play could not be played (-14): a move plays on
	private static LinkedList<int[]> events = new LinkedList<int[]>();
	private static int pollRound, runRound;
	private static CHolderAudioTrack audioTrack;	// kept for the output device, which is not rebuilt

	// Effects
	private static int crossFadeSecond, gaplessPlayback, reverbEnvironment, swOn, geqState, analyserOn = 1;
	private static float bassValue, trebleValue;
	private static int[] eqBands = new int[9];

	static {
		reset();
		// jaudiotagger reports every chunk it reads at INFO
		Logger.getLogger("org.jaudiotagger").setLevel(Level.WARNING);
	}

	public CCommandFramework() {
	}

	private static final class Track {
		int id, trackNo, duration, sampleRate, channels, bitRate, artOffset, artLength;
		long added;
		String path = "", title = "", artist = "", album = "", genre = "", codec = "", art = "";

		void write(DataOutputStream out) throws IOException {
			out.writeInt(id);
			out.writeUTF(path);
			out.writeUTF(title);
			out.writeUTF(artist);
			out.writeUTF(album);
			out.writeUTF(genre);
			out.writeUTF(codec);
			out.writeUTF(art);
			out.writeInt(trackNo);
			out.writeInt(duration);
			out.writeInt(sampleRate);
			out.writeInt(channels);
			out.writeInt(bitRate);
			out.writeInt(artOffset);
			out.writeInt(artLength);
			out.writeLong(added);
		}

		static Track read(DataInputStream in) throws IOException {
			Track t = new Track();
			t.id = in.readInt();
			t.path = in.readUTF();
			t.title = in.readUTF();
			t.artist = in.readUTF();
			t.album = in.readUTF();
			t.genre = in.readUTF();
			t.codec = in.readUTF();
			t.art = in.readUTF();
			t.trackNo = in.readInt();
			t.duration = in.readInt();
			t.sampleRate = in.readInt();
			t.channels = in.readInt();
			t.bitRate = in.readInt();
			t.artOffset = in.readInt();
			t.artLength = in.readInt();
			t.added = in.readLong();
			return t;
		}
	}

	private static final class PlayList {
		String name;
		ArrayList<Integer> ids = new ArrayList<Integer>();

		PlayList(String name) {
			this.name = name == null ? "" : name;
		}

		void write(DataOutputStream out) throws IOException {
			out.writeUTF(name);
			out.writeInt(ids.size());
			for (int i = 0; i < ids.size(); i++)
				out.writeInt(ids.get(i));
		}

		static PlayList read(DataInputStream in) throws IOException {
			PlayList p = new PlayList(in.readUTF());
			for (int n = in.readInt(); n > 0; n--)
				p.ids.add(in.readInt());
			return p;
		}
	}

	/**
	 * Sort keys: 0 title; 1 artist, album; 2 album; 3 genre, artist, album; 4 folder, file name.
	 * Tracks of a group follow their track number, then their title.
	 */
	private static final class Order implements Comparator<Integer> {
		private final int by;

		Order(int by) {
			this.by = by;
		}

		public int compare(Integer a, Integer b) {
			Track x = tracks.get(a), y = tracks.get(b);
			int r = 0;
			if (by == 1 || by == 3) {
				r = by == 3 ? cmp(x.genre, y.genre) : 0;
				if (r == 0)
					r = cmp(x.artist, y.artist);
			}
			if (r == 0 && by >= 1 && by <= 3)
				r = cmp(x.album, y.album);
			if (r == 0 && by == 4) {
				r = cmp(folderOf(x), folderOf(y));
				if (r == 0)
					r = folderOf(x).compareTo(folderOf(y));
				if (r == 0)
					r = cmp(x.path, y.path);
			}
			if (r == 0 && by != 0)
				r = x.trackNo - y.trackNo;
			if (r == 0)
				r = cmp(x.title, y.title);
			return r != 0 ? r : x.path.compareTo(y.path);
		}
	}

	private static int cmp(String a, String b) {
		return a.compareToIgnoreCase(b);
	}

	private static String folderOf(Track t) {
		int slash = t.path.lastIndexOf('/');
		return slash > 0 ? t.path.substring(0, slash) : "";
	}

	private static int leadingInt(String s) {
		int i = 0, n = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i)) && n < 100000000)
			n = n * 10 + (s.charAt(i++) - '0');
		return n;
	}

	private static int clamp(int v, int lo, int hi) {
		return v < lo ? lo : v > hi ? hi : v;
	}

	// ////////////////////////////////////////////////////////////////////
	// Library database
	// ////////////////////////////////////////////////////////////////////

	public int Pellatia_Command_SetDatabasePath(String path) {
		synchronized (LOCK) {
			if (path != null && !path.equals(databasePath)) {
				databasePath = path;
				loaded = false;
			}
		}
		return 0;
	}

	public int Pellatia_Command_SetMediaPath(String path) {
		synchronized (LOCK) {
			mediaPath = path;
		}
		return 0;
	}

	/**
	 * Opens the database under the database path, once per path; later calls keep the state.
	 */
	public int Pellatia_Command_Init() {
		synchronized (LOCK) {
			if (!loaded) {
				load();
				loaded = true;
			}
		}
		return 0;
	}

	/**
	 * The number of tracks in the library.
	 */
	public int Pellatia_Command_CheckNoRecords() {
		synchronized (LOCK) {
			return tracks.size();
		}
	}

	/**
	 * Adds the audio files under the media path that are not in the library yet; returns how many.
	 */
	public int Pellatia_Command_ScanDrive() {
		return scan();
	}

	/**
	 * Mode 0 adds the new files under the media path and returns how many. Mode 1 (the full rescan)
	 * empties the library; the scans that follow read every file again, and a file that comes back
	 * keeps its former id, so the playlists keep it.
	 */
	public int Pellatia_Command_RescanMedia(int mode) {
		if (mode == 1) {
			synchronized (LOCK) {
				formerTracks.putAll(byPath);
				tracks.clear();
				byPath.clear();
				dirty = true;
			}
			return 0;
		}
		return scan();
	}

	/**
	 * Removes the tracks whose file is gone; returns how many.
	 */
	public int Pellatia_Command_Checkdeletedtrack() {
		synchronized (LOCK) {
			int removed = 0;
			for (Iterator<Track> it = tracks.values().iterator(); it.hasNext();) {
				Track t = it.next();
				if (!new File(t.path).exists()) {
					it.remove();
					byPath.remove(t.path);
					removed++;
				}
			}
			if (removed > 0) {
				prune();
				save();
			}
			return removed;
		}
	}

	/**
	 * Rebuilds the orders of the lists (0 is the title sort). List 4 also tidies the database after
	 * a scan or a deleted-track check: the lists drop the tracks that are gone. Returns 0, so the
	 * screens refresh.
	 */
	public int Pellatia_Command_Sort(int listId) {
		synchronized (LOCK) {
			if (listId == 4) {
				formerTracks.clear();
				prune();
				save();
			}
			dirty = true;
			index();
		}
		return 0;
	}

	/**
	 * 0 normal, 1 reversed. The Java side reverses the lists and directions itself; the engine uses
	 * the order only to tell the next track in message 2.
	 */
	public int Pellatia_Command_SetSortOrder(int order) {
		synchronized (LOCK) {
			sortOrder = order;
		}
		return 0;
	}

	public int Pellatia_Command_GetTrackCount(int listId, String listName) {
		synchronized (LOCK) {
			ArrayList<Integer> list = list(listId, listName);
			return list == null ? -1 : list.size();
		}
	}

	public int Pellatia_Command_GetTrackList(int listId, String listName, int startIndex, int count, int[] trackIds, int[] aux) {
		synchronized (LOCK) {
			ArrayList<Integer> list = list(listId, listName);
			if (list == null || startIndex < 0 || startIndex >= list.size())
				return -1;
			for (int i = 0; i < count && i < trackIds.length && startIndex + i < list.size(); i++)
				trackIds[i] = list.get(startIndex + i);
			return 0;
		}
	}

	/**
	 * Fills title, artist, album, genre and the duration in ms. Unknown track: "" and -1.
	 */
	public int Pellatia_Command_GetTrackInfo(int id, CTrackInfo info) {
		synchronized (LOCK) {
			Track t = tracks.get(id);
			if (t == null) {
				info.m_sTitle = info.m_sArtist = info.m_sAlbum = info.m_sGenre = "";
				info.m_iTotalTime = 0;
				return -1;
			}
			info.m_iTrackId = id;
			info.m_sTitle = t.title;
			info.m_sArtist = t.artist;
			info.m_sAlbum = t.album;
			info.m_sGenre = t.genre;
			info.m_iTotalTime = t.duration;
			return 0;
		}
	}

	/**
	 * String fields: 0 and 10 the file path, 3 the title, 7 the album-art thumbnail, 19 the codec.
	 */
	public String Pellatia_Command_GetTrackInfo(int id, int field, String unused) {
		synchronized (LOCK) {
			Track t = tracks.get(id);
			if (t == null)
				return "";
			switch (field) {
			case 0:
			case 10:
				return t.path;
			case 3:
				return t.title;
			case 7:
				return albumArt(t);
			case 19:
				return t.codec;
			}
			return "";
		}
	}

	/**
	 * Int fields: 6 duration (ms), 9 index in the active list (id 0: the current one), 11 and 12
	 * embedded art offset and length (-100: a separate image), 14 sample rate, 15 channels,
	 * 16 bit rate (bits/s).
	 */
	public int Pellatia_Command_GetTrackInfo(int id, int field, int[] value) {
		synchronized (LOCK) {
			if (field == 9) {
				value[0] = indexOf(id);
				return value[0] < 0 ? -1 : 0;
			}
			Track t = tracks.get(id);
			if (t == null)
				return -1;
			switch (field) {
			case 6:
				value[0] = t.duration;
				break;
			case 11:
				value[0] = t.artOffset;
				break;
			case 12:
				value[0] = t.artLength;
				break;
			case 14:
				value[0] = t.sampleRate;
				break;
			case 15:
				value[0] = t.channels;
				break;
			case 16:
				value[0] = t.bitRate;
				break;
			default:
				return -1;
			}
			return 0;
		}
	}

	public int Pellatia_Command_GetMultiLevelTrackCount(int category, String categoryName, int parentKey, int level) {
		synchronized (LOCK) {
			ArrayList<Integer> entries = level(category, parentKey, level);
			return entries == null ? -1 : entries.size();
		}
	}

	/**
	 * Each entry is a track of it; its id is both the representative track and the key that the
	 * next level takes as parentKey. Returns the number filled.
	 */
	public int Pellatia_Command_GetMultiLevelTrackList(int category, String categoryName, int parentKey, int level, int maxCount, int startIndex, int[] trackIds, int[] keys) {
		synchronized (LOCK) {
			ArrayList<Integer> entries = level(category, parentKey, level);
			int n = 0;
			for (int i = startIndex; entries != null && i >= 0 && i < entries.size() && n < maxCount && n < trackIds.length && n < keys.length; i++, n++)
				trackIds[n] = keys[n] = entries.get(i);
			return n;
		}
	}

	/**
	 * The folders that directly hold tracks. A folder's id and representative are its first track.
	 * Returns the folder names joined by ';'.
	 */
	public String Pellatia_Command_GetFolderData(int maxEntries, int[] folderIds, int[] repTrackIds, int[] trackCounts, int[] folderCount) {
		synchronized (LOCK) {
			index();
			StringBuilder names = new StringBuilder();
			int n = 0;
			for (; n < folders.size() && n < maxEntries && n < folderIds.length; n++) {
				ArrayList<Integer> folder = folders.get(n);
				folderIds[n] = repTrackIds[n] = folder.get(0);
				trackCounts[n] = folder.size();
				String dir = folderOf(tracks.get(folder.get(0)));
				if (n > 0)
					names.append(';');
				names.append(dir.substring(dir.lastIndexOf('/') + 1).replace(';', ','));
			}
			folderCount[0] = n;
			return names.toString();
		}
	}

	public int Pellatia_Command_GetFolderTrackList(int folderId, int count, int[] trackIds) {
		synchronized (LOCK) {
			index();
			for (int f = 0; f < folders.size(); f++) {
				ArrayList<Integer> folder = folders.get(f);
				if (folder.contains(folderId)) {
					int n = 0;
					for (; n < count && n < trackIds.length && n < folder.size(); n++)
						trackIds[n] = folder.get(n);
					return n;
				}
			}
			return -1;
		}
	}

	/**
	 * List 12 takes the new order of the active list, the last argument being its new current index.
	 * List 13 (by name): mode 0 creates or replaces, mode 1 appends the tracks not yet in it and
	 * returns how many, mode 2 rewrites the order. Lists 7, 15-17 and 19 are replaced.
	 */
	public int Pellatia_Command_CreateCustomPlayList(int listId, String name, int[] trackIds, int count, int mode) {
		synchronized (LOCK) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < count && i < trackIds.length; i++) {
				if (tracks.containsKey(trackIds[i]))
					ids.add(trackIds[i]);
			}
			if (listId == 12) {
				queue = ids;
				setIndex(mode);
				return ids.size();
			}
			PlayList list;
			if (listId == 13) {
				if (name == null || name.length() == 0)
					return -1;
				list = userList(name);
				if (list == null) {
					list = new PlayList(name);
					userLists.add(list);
				} else if (mode == 1) {
					int added = 0;
					for (int i = 0; i < ids.size(); i++) {
						if (!list.ids.contains(ids.get(i))) {
							list.ids.add(ids.get(i));
							added++;
						}
					}
					follow(list);
					save();
					return added;
				}
				list.name = name;
			} else if (isSlot(listId)) {
				list = new PlayList(name);
				slots[listId] = list;
			} else {
				return -1;
			}
			list.ids = ids;
			if (listId == 13)
				follow(list);
			save();
			return ids.size();
		}
	}

	/**
	 * List 13 is found by name; the other lists by id only. Returns 0 when removed.
	 */
	public int Pellatia_Command_RemoveCustomPlayList(int listId, String name) {
		synchronized (LOCK) {
			if (listId == 13) {
				PlayList list = userList(name);
				if (list == null)
					return -1;
				userLists.remove(list);
			} else if (isSlot(listId)) {
				slots[listId] = new PlayList("");
			} else {
				return -1;
			}
			save();
			return 0;
		}
	}

	public int Pellatia_Command_RemoveTrackFromFavoriteList(int listId, String listName, int id, int index) {
		synchronized (LOCK) {
			PlayList list = listId == 13 ? userList(listName) : isSlot(listId) ? slots[listId] : null;
			if (list == null)
				return -1;
			if (index >= 0 && index < list.ids.size() && list.ids.get(index) == id)
				list.ids.remove(index);
			else if (!list.ids.remove(Integer.valueOf(id)))
				return -1;
			if (listId == 13)
				follow(list);
			save();
			return 0;
		}
	}

	/**
	 * The names of the user playlists (list 13); their number goes to countOut[0].
	 */
	public String[] Pellatia_Command_GetFavoriteCount(int listId, int[] countOut, Object unused) {
		synchronized (LOCK) {
			String[] names = new String[listId == 13 ? userLists.size() : 0];
			for (int i = 0; i < names.length; i++)
				names[i] = userLists.get(i).name;
			countOut[0] = names.length;
			return names;
		}
	}

	/**
	 * Makes the user playlist 'name' hold the library tracks with the given file paths.
	 */
	public int Pellatia_Command_ImportSystemPlaylist(String name, String[] trackPaths, int count) {
		synchronized (LOCK) {
			if (name == null || name.length() == 0)
				return -1;
			PlayList list = userList(name);
			if (list == null) {
				list = new PlayList(name);
				userLists.add(list);
			}
			list.ids = new ArrayList<Integer>();
			for (int i = 0; i < count && i < trackPaths.length; i++) {
				Track t = trackPaths[i] == null ? null : byPath.get(trackPaths[i]);
				if (t != null)
					list.ids.add(t.id);
			}
			follow(list);
			save();
			return list.ids.size();
		}
	}

	/**
	 * Bookmarks are named "<ms>_<title>". Returns 0 when added, 1 when one exists in that second.
	 */
	public int Pellatia_Command_AddAudioBookmark(int id, int positionMs) {
		synchronized (LOCK) {
			Track t = tracks.get(id);
			if (t == null || positionMs < 0)
				return -1;
			ArrayList<String> marks = bookmarks.get(id);
			if (marks == null) {
				marks = new ArrayList<String>();
				bookmarks.put(id, marks);
			}
			int i = 0;
			for (; i < marks.size() && leadingInt(marks.get(i)) / 1000 <= positionMs / 1000; i++) {
				if (leadingInt(marks.get(i)) / 1000 == positionMs / 1000)
					return 1;
			}
			marks.add(i, positionMs + "_" + t.title);
			save();
			return 0;
		}
	}

	public String[] Pellatia_Command_GetAudioBookmarks(int id, int[] countOut) {
		synchronized (LOCK) {
			ArrayList<String> marks = bookmarks.get(id);
			String[] names = marks == null ? new String[0] : marks.toArray(new String[marks.size()]);
			countOut[0] = names.length;
			return names;
		}
	}

	public int Pellatia_Command_RemoveAudioBookmark(int id, Object bookmarkName) {
		synchronized (LOCK) {
			ArrayList<String> marks = bookmarks.get(id);
			if (marks == null || !marks.remove(String.valueOf(bookmarkName)))
				return -1;
			if (marks.isEmpty())
				bookmarks.remove(id);
			save();
			return 0;
		}
	}

	/**
	 * The track's art becomes the given thumbnail (with its "_main" image beside it).
	 */
	public int Pellatia_Command_SetExternalAlbumArt(int id, String thumbPath) {
		synchronized (LOCK) {
			Track t = tracks.get(id);
			if (t == null || thumbPath == null)
				return -1;
			t.art = thumbPath;
			t.artOffset = t.artLength = -100;
			save();
			return 0;
		}
	}

	/**
	 * The current index when the list is the active one, 0 for an index outside the list, else -1
	 * (keep).
	 */
	public int findPlayListIndex(int listId, int index) {
		synchronized (LOCK) {
			if (listId == activeList && !queue.isEmpty())
				return current;
			ArrayList<Integer> list = list(listId, null);
			if (list == null || list.isEmpty() || (index >= 0 && index < list.size()))
				return -1;
			return 0;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// Playback
	// ////////////////////////////////////////////////////////////////////

	public int Pellatia_Command_SetAudioTrack(CHolderAudioTrack holder) {
		synchronized (LOCK) {
			audioTrack = holder;
		}
		return 0;
	}

	/**
	 * 100: the engine plays (and runs the clock); 101: the Java player plays and the engine only
	 * keeps the lists.
	 */
	public int Pellatia_Command_SetDecodingMode(int mode) {
		synchronized (LOCK) {
			decodingMode = mode;
		}
		return 0;
	}

	/**
	 * Makes the list the active one, at the given index. -1 (and 12) keep the active list and only
	 * move its index.
	 */
	public int Pellatia_Command_SetActivePlayList(int listId, String listName, int index) {
		synchronized (LOCK) {
			if (listId != -1 && listId != 12) {
				ArrayList<Integer> list = list(listId, listName);
				if (list == null)
					return -1;
				queue = new ArrayList<Integer>(list);
				activeList = listId;
				activeName = listName == null ? "" : listName;
				playOrder.clear();
			}
			setIndex(index);
			return 0;
		}
	}

	/**
	 * Starts the track; the same track, paused or placed by PlayFrom, resumes where it is.
	 */
	public int Pellatia_Command_Play(int id) {
		synchronized (LOCK) {
			int index = indexOf(id);
			if (index >= 0 && index != current)
				setIndex(index);
			if (id == trackId && state == PLAYING && decodingMode == 100)
				return 0;
			return start(id, id == trackId ? position : 0);
		}
	}

	public int Pellatia_Command_Pause() {
		synchronized (LOCK) {
			failed = false;
			if (state == PLAYING) {
				position = elapsed();
				state = PAUSED;
			}
		}
		return 0;
	}

	public int Pellatia_Command_Stop(int flag) {
		synchronized (LOCK) {
			failed = false;
			state = STOPPED;
			position = 0;
			speed = 1;
			nextNoticeSent = false;
			LOCK.notifyAll();
		}
		return 0;
	}

	/**
	 * Scan mode: 1 normal playback, +2..+8 forward, -2..-8 backward at that many times the speed.
	 */
	public int Pellatia_Command_Seek(int rate) {
		synchronized (LOCK) {
			position = elapsed();
			clockStart = System.currentTimeMillis();
			speed = rate == 0 ? 1 : rate;
			LOCK.notifyAll();
		}
		return 0;
	}

	public int Pellatia_Command_PlayFrom(int positionMs) {
		synchronized (LOCK) {
			Track t = tracks.get(trackId);
			position = clamp(positionMs, 0, t == null ? Math.max(positionMs, 0) : t.duration);
			clockStart = System.currentTimeMillis();
			if (t != null && position < fadeAt(t))
				nextNoticeSent = false;
			lastElapsed = 0;
			LOCK.notifyAll();
		}
		return 0;
	}

	/**
	 * Moves in the active list (shuffle and repeat applied; a user move, mode 1, always wraps).
	 * When an automatic move (mode 0) runs past the end without repeat, playback stops on the first
	 * track and the id comes back with the top bit set. Followed by message 3 in mode 100.
	 */
	public int Pellatia_Command_ChangeTrack(int direction, int mode) {
		synchronized (LOCK) {
			int n = queue.size();
			if (n == 0) {
				post(3, trackId | END);
				return trackId | END;
			}
			if (playOrder.size() != n)
				makeOrder();
			int pos = orderPos + (direction < 0 ? -1 : direction > 0 ? 1 : 0);
			boolean ended = false;
			if (pos < 0 || pos >= n) {
				if (mode == 1 || repeatMode == 1) {
					pos = (pos + n) % n;
				} else {
					ended = true;
					pos = 0;
				}
			}
			boolean play = !ended && (mode == 0 || state == PLAYING || failed);
			orderPos = pos;
			current = playOrder.get(pos);
			Pellatia_Command_Stop(1);
			trackId = queue.get(current);
			int result = ended ? trackId | END : trackId;
			if (decodingMode == 100)
				post(3, result);
			if (play)
				start(trackId, 0);
			return result;
		}
	}

	public int Pellatia_Command_SetShuffleMode(int mode) {
		synchronized (LOCK) {
			shuffleMode = mode;
			makeOrder();
		}
		return 0;
	}

	public int Pellatia_Command_SetRepeatMode(int mode) {
		synchronized (LOCK) {
			repeatMode = mode;
		}
		return 0;
	}

	public int Pellatia_Command_SetDisplayProperty(EmptyHolder attributes) {
		return 0;
	}

	/**
	 * Stops playback and ends every run loop; Init works again afterwards.
	 */
	public int Pellatia_Command_Terminate() {
		synchronized (LOCK) {
			Pellatia_Command_Stop(1);
			audioTrack = null;
			events.clear();
			runRound++;
			LOCK.notifyAll();
		}
		return 0;
	}

	public int Pellatia_Command_AVRun() {
		return run();
	}

	public int Pellatia_Command_AudioRun() {
		return run();
	}

	public int Pellatia_Command_AudioSRCFadingRun() {
		return run();
	}

	public int Pellatia_Command_PPMRun() {
		return run();
	}

	public int Pellatia_Command_UIERun() {
		return run();
	}

	public int Pellatia_Command_CFERun() {
		return run();
	}

	/**
	 * Blocks until there is a message: 0 an error (data: the code), 1 the elapsed time in ms (about
	 * once a second), 2 the next track when the crossfade window opens (or at the end when
	 * gapless), 3 the current track after a change (top bit set when the list ran out). Returns 0
	 * with a message, -1 when ended by TerminatePollUpdates or an interrupt.
	 */
	public int Pellatia_Command_PollUpdates(int[] msgType, int[] data) {
		synchronized (LOCK) {
			int round = pollRound;
			while (round == pollRound) {
				long wait = 0;
				if (!events.isEmpty()) {
					int[] event = events.removeFirst();
					msgType[0] = event[0];
					data[0] = event[1];
					return 0;
				}
				if (state == PLAYING) {
					Track t = tracks.get(trackId);
					int at = elapsed(), fade = t == null ? 0 : fadeAt(t);
					long now = System.currentTimeMillis();
					if (!nextNoticeSent && speed > 0 && at >= fade) {
						nextNoticeSent = true;
						msgType[0] = 2;
						data[0] = nextTrack();
						return 0;
					}
					if (now - lastElapsed >= 1000) {
						lastElapsed = now;
						msgType[0] = 1;
						data[0] = at;
						return 0;
					}
					wait = 1000 - (now - lastElapsed);
					if (!nextNoticeSent && speed > 0)
						wait = Math.min(wait, (fade - at) / speed + 1);
				}
				try {
					LOCK.wait(wait);
				} catch (InterruptedException e) {
					return -1;
				}
			}
			return -1;
		}
	}

	public int Pellatia_Command_TerminatePollUpdates() {
		synchronized (LOCK) {
			pollRound++;
			events.clear();
			LOCK.notifyAll();
		}
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////
	// Effects
	// ////////////////////////////////////////////////////////////////////

	public int Pellatia_Command_CrossFadeInfo(PlaybackSettings settings) {
		synchronized (LOCK) {
			crossFadeSecond = settings.CrossFadeSecond;
			gaplessPlayback = settings.gaplessPlayback;
		}
		return 0;
	}

	public int Pellatia_Command_SetBassValue(float value) {
		synchronized (LOCK) {
			bassValue = value;
		}
		return 0;
	}

	public int Pellatia_Command_SetTrebleValue(float value) {
		synchronized (LOCK) {
			trebleValue = value;
		}
		return 0;
	}

	public int Pellatia_Command_SetReverbEnvironment(int environment) {
		synchronized (LOCK) {
			reverbEnvironment = environment;
		}
		return 0;
	}

	public int Pellatia_Command_SetSW(int on) {
		synchronized (LOCK) {
			swOn = on;
		}
		return 0;
	}

	public int Pellatia_Command_SetGEQState(int value) {
		synchronized (LOCK) {
			geqState = value;
		}
		return 0;
	}

	/**
	 * The EQ response over 1024 points, in 1/16 dB: the 9 bands (-6..+6, 2 dB a step) sit at
	 * eighths of a log-frequency axis, each a bell one band wide. Mode 4 also sets the bands.
	 */
	public int Pellatia_Command_ComputeGraphData(int[] bands, int[] magnitudes, int mode) {
		if (mode == 4) {
			synchronized (LOCK) {
				eqBands = Arrays.copyOf(bands, 9);
			}
		}
		for (int p = 0; p < magnitudes.length; p++)
			magnitudes[p] = (int) Math.round(response(bands, p * 8.0 / Math.max(1, magnitudes.length - 1)) * 16);
		return 0;
	}

	private static double response(int[] bands, double at) {
		double db = 0;
		for (int i = 0; i < 9 && i < bands.length; i++)
			db += bands[i] * 2.0 * Math.exp(-(at - i) * (at - i) / 0.35);
		return db;
	}

	public int Pellatia_Command_SetSA(int on) {
		synchronized (LOCK) {
			analyserOn = on;
		}
		return 0;
	}

	/**
	 * 25 bars (40 is full scale) drawn from the EQ, bass and treble settings and the play position;
	 * no sound is decoded. All zero when not playing; 1 (keep the bars) when the analyser is off.
	 */
	public int Pellatia_Command_GetSpectrumData(int[] bars, int[] aux) {
		synchronized (LOCK) {
			if (analyserOn == 0)
				return 1;
			int at = elapsed();
			for (int i = 0; i < 25 && i < bars.length; i++) {
				double level = 0;
				if (state == PLAYING) {
					level = 22 + response(eqBands, i / 3.0) + (i < 8 ? bassValue : i > 16 ? trebleValue : 0)
							+ 12 * Math.sin(at / 170.0 + i * 1.3) * Math.cos(at / 430.0 - i * 0.4);
				}
				bars[i] = clamp((int) level, 0, 40);
			}
			return 0;
		}
	}

	/**
	 * Rows of barWidth RGBA pixels, red at the top through yellow to green at the bottom.
	 */
	public int Pellatia_Command_GenerateColorTable(byte[] table, int rows, int barWidth) {
		int k = 0;
		for (int r = 0; r < rows; r++) {
			int level = rows > 1 ? 510 * (rows - 1 - r) / (rows - 1) : 0;
			for (int x = 0; x < barWidth && k + 3 < table.length; x++) {
				table[k++] = (byte) Math.min(255, level);
				table[k++] = (byte) Math.min(255, 510 - level);
				table[k++] = 0;
				table[k++] = (byte) 255;
			}
		}
		return 0;
	}

	/**
	 * -1: the caller scales in Java.
	 */
	public int scaleBitmap(Bitmap source, Bitmap destination, int[] width, int[] height) {
		return -1;
	}

	/**
	 * Frame 'frame' of 'totalFrames' of a fade from the task's previous art to its new art, into
	 * its result bitmap (made a mutable copy when it is not).
	 */
	public int Pellatia_Command_SetVisualEffect(int frame, int totalFrames, int effect, int width, int height, AlbumArtFadeTask task) {
		Bitmap from = task.m_bmpPrev, to = task.m_bmpNew;
		if (from == null || to == null || task.m_bmpResult == null || from.isRecycled() || to.isRecycled())
			return -1;
		if (!task.m_bmpResult.isMutable())
			task.m_bmpResult = to.copy(Bitmap.Config.RGB_565, true);
		Bitmap out = task.m_bmpResult;
		if (out == null)
			return -1;
		int w = Math.min(width, Math.min(out.getWidth(), Math.min(from.getWidth(), to.getWidth())));
		int h = Math.min(height, Math.min(out.getHeight(), Math.min(from.getHeight(), to.getHeight())));
		if (w <= 0 || h <= 0)
			return -1;
		int[] a = new int[w * h], b = new int[w * h];
		from.getPixels(a, 0, w, 0, 0, w, h);
		to.getPixels(b, 0, w, 0, 0, w, h);
		int mix = totalFrames > 0 ? clamp(256 * (frame + 1) / totalFrames, 0, 256) : 256;
		for (int i = 0; i < a.length; i++) {
			int p = a[i], q = b[i], c = 0xFF000000;
			for (int shift = 0; shift < 24; shift += 8)
				c |= ((((p >> shift) & 255) * (256 - mix) + ((q >> shift) & 255) * mix) >> 8) << shift;
			a[i] = c;
		}
		out.setPixels(a, 0, w, 0, 0, w, h);
		return 0;
	}

	// ////////////////////////////////////////////////////////////////////
	// Security: the licence, trial and integrity checks stay in force
	// ////////////////////////////////////////////////////////////////////

	/**
	 * The engine library whose signature this verifies is not in this build, so it cannot be
	 * verified: non-zero.
	 */
	public int PSec_SetTrackList(String libraryPath, int[] hash, int length) {
		return 1;
	}

	/**
	 * 1: the online licence check runs (and the licence library's stand-in refuses it).
	 */
	public int PSec_Init(Context context, ContentResolver resolver, String dataPath) {
		return 1;
	}

	/**
	 * 3: the trial has expired. No trial is granted and nothing is unlocked.
	 */
	public int PSec_InitTry(Context context, ContentResolver resolver, String apkPath, int[] trialDays) {
		trialDays[0] = 0;
		return 3;
	}

	public int PSec_GetNonce() {
		return new SecureRandom().nextInt();
	}

	/**
	 * Takes a licence response; the checker never allows, so there is none to take.
	 */
	public int PSec_Rst(String signedData, String signature, String response, String extra) {
		return 1;
	}

	// ////////////////////////////////////////////////////////////////////
	// Helpers (callers hold LOCK)
	// ////////////////////////////////////////////////////////////////////

	private static boolean isSlot(int listId) {
		for (int i = 0; i < SLOTS.length; i++) {
			if (SLOTS[i] == listId)
				return true;
		}
		return false;
	}

	private static PlayList userList(String name) {
		for (int i = 0; name != null && i < userLists.size(); i++) {
			if (userLists.get(i).name.equalsIgnoreCase(name))
				return userLists.get(i);
		}
		return null;
	}

	/**
	 * 0 all tracks (by title), 1-3 all tracks by artist, album, genre, 6 recently added,
	 * 7 recently played, 12 the active list, 13 a user playlist, 14-17 group lists, 19 the folder
	 * list; the video and spare lists are empty. null for an unknown list.
	 */
	private static ArrayList<Integer> list(int listId, String name) {
		switch (listId) {
		case 0:
		case 1:
		case 2:
		case 3:
			index();
			return orders.get(listId);
		case 6:
			index();
			return recentlyAdded;
		case 12:
			return queue;
		case 13:
			PlayList list = userList(name);
			return list == null ? null : list.ids;
		case 4:
		case 8:
		case 9:
		case 10:
		case 11:
		case 18:
			return EMPTY;
		}
		return isSlot(listId) ? slots[listId].ids : null;
	}

	/**
	 * Level 0 lists the artists, albums or genres; for artists level 1 lists the albums of the
	 * artist and level 2 the tracks of the album; for albums and genres level 1 lists the tracks.
	 * All tracks (0), the launcher's grid, are grouped by album.
	 */
	private static ArrayList<Integer> level(int category, int parentKey, int level) {
		if (category == 0)
			category = 2;
		int trackLevel = category == 1 ? 2 : 1;
		Track parent = tracks.get(parentKey);
		if (category < 1 || category > 3 || level < 0 || level > trackLevel || (level > 0 && parent == null))
			return null;
		index();
		ArrayList<Integer> entries = new ArrayList<Integer>();
		ArrayList<Integer> order = orders.get(category);
		Track previous = null;
		for (int i = 0; i < order.size(); i++) {
			Track t = tracks.get(order.get(i));
			if (level > 0 && cmp(group(t, category), group(parent, category)) != 0)
				continue;
			if (level == 2 && cmp(t.album, parent.album) != 0)
				continue;
			String label = level == 1 ? t.album : group(t, category);
			if (level == trackLevel || previous == null || cmp(label, level == 1 ? previous.album : group(previous, category)) != 0)
				entries.add(t.id);
			previous = t;
		}
		return entries;
	}

	private static String group(Track t, int category) {
		return category == 1 ? t.artist : category == 2 ? t.album : t.genre;
	}

	private static void index() {
		if (!dirty)
			return;
		orders.clear();
		for (int by = 0; by < 4; by++) {
			ArrayList<Integer> order = new ArrayList<Integer>(tracks.keySet());
			Collections.sort(order, new Order(by));
			orders.add(order);
		}
		ArrayList<Integer> byFolder = new ArrayList<Integer>(tracks.keySet());
		Collections.sort(byFolder, new Order(4));
		folders.clear();
		String last = null;
		for (int i = 0; i < byFolder.size(); i++) {
			String dir = folderOf(tracks.get(byFolder.get(i)));
			if (!dir.equals(last))
				folders.add(new ArrayList<Integer>());
			folders.get(folders.size() - 1).add(byFolder.get(i));
			last = dir;
		}
		recentlyAdded = new ArrayList<Integer>(tracks.keySet());
		Collections.sort(recentlyAdded, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				long r = tracks.get(b).added - tracks.get(a).added;
				return r != 0 ? (r < 0 ? -1 : 1) : b - a;
			}
		});
		if (recentlyAdded.size() > RECENT_MAX)
			recentlyAdded = new ArrayList<Integer>(recentlyAdded.subList(0, RECENT_MAX));
		dirty = false;
	}

	/**
	 * Drops the tracks that are gone from the lists, the active list and the bookmarks.
	 */
	private static void prune() {
		for (int i = 0; i < userLists.size(); i++)
			userLists.get(i).ids.retainAll(tracks.keySet());
		for (int i = 0; i < SLOTS.length; i++)
			slots[SLOTS[i]].ids.retainAll(tracks.keySet());
		if (!queue.isEmpty()) {
			Integer playing = queue.get(clamp(current, 0, queue.size() - 1));
			queue.retainAll(tracks.keySet());
			current = Math.max(queue.indexOf(playing), 0);
			makeOrder();
		}
		bookmarks.keySet().retainAll(tracks.keySet());
		dirty = true;
	}

	private static int scan() {
		String root;
		synchronized (LOCK) {
			root = mediaPath;
		}
		if (root == null)
			return 0;
		ArrayList<File> files = new ArrayList<File>();
		collect(new File(root), files, new HashSet<String>());
		int added = 0;
		for (int i = 0; i < files.size(); i++) {
			String path = files.get(i).getPath();
			synchronized (LOCK) {
				if (byPath.containsKey(path))
					continue;
			}
			// Tags are read outside the lock, so the screens and the progress count go on.
			Track t = readTrack(files.get(i));
			synchronized (LOCK) {
				if (byPath.containsKey(path))
					continue;
				Track former = formerTracks.remove(path);
				t.id = former != null ? former.id : nextId++;
				t.added = former != null ? former.added : System.currentTimeMillis();
				if (former != null && former.artOffset == -100) {
					t.art = former.art;
					t.artOffset = t.artLength = -100;
				}
				tracks.put(t.id, t);
				byPath.put(t.path, t);
				dirty = true;
				added++;
			}
		}
		synchronized (LOCK) {
			save();
		}
		return added;
	}

	/**
	 * Audio files under dir, in name order; hidden folders and folders with a .nomedia file are
	 * left out.
	 */
	private static void collect(File dir, ArrayList<File> out, HashSet<String> seen) {
		File[] children = dir.listFiles();
		if (children == null || new File(dir, ".nomedia").exists())
			return;
		try {
			if (!seen.add(dir.getCanonicalPath()))
				return;
		} catch (IOException e) {
			return;
		}
		Arrays.sort(children);
		for (int i = 0; i < children.length; i++) {
			String name = children[i].getName();
			if (name.startsWith("."))
				continue;
			if (children[i].isDirectory()) {
				collect(children[i], out, seen);
			} else {
				for (int e = 0; e < EXTENSIONS.length; e++) {
					if (name.toLowerCase().endsWith(EXTENSIONS[e])) {
						out.add(children[i]);
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads the tags and the audio header. Without a title the file name is used, without an
	 * album the folder name.
	 */
	private static Track readTrack(File file) {
		Track t = new Track();
		t.path = file.getPath();
		try {
			AudioFile audio = AudioFileIO.read(file);
			AudioHeader header = audio.getAudioHeader();
			if (header != null) {
				t.duration = (int) Math.max(Math.round(header.getPreciseTrackLength() * 1000), header.getTrackLength() * 1000L);
				t.sampleRate = header.getSampleRateAsNumber();
				String channels = header.getChannels() == null ? "" : header.getChannels().trim().toLowerCase();
				t.channels = leadingInt(channels) > 0 ? leadingInt(channels) : channels.indexOf("mono") >= 0 ? 1 : channels.indexOf("stereo") >= 0 ? 2 : 0;
				t.bitRate = (int) header.getBitRateAsNumber() * 1000;
				t.codec = header.getEncodingType() == null ? "" : header.getEncodingType();
			}
			Tag tag = audio.getTag();
			if (tag != null) {
				t.title = text(tag, FieldKey.TITLE);
				t.artist = text(tag, FieldKey.ARTIST);
				t.album = text(tag, FieldKey.ALBUM);
				t.genre = text(tag, FieldKey.GENRE);
				t.trackNo = leadingInt(text(tag, FieldKey.TRACK));
				Artwork art = tag.getFirstArtwork();
				if (art != null)
					findArt(file, art.getBinaryData(), t);
			}
		} catch (Exception e) {
			// A file the tag reader cannot read keeps the names taken from its path.
		}
		String name = file.getName();
		if (t.title.length() == 0)
			t.title = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		if (t.album.length() == 0 && file.getParentFile() != null)
			t.album = file.getParentFile().getName();
		// ID3v1 genres may come as a number, e.g. "(17)" or "17"
		if (t.genre.matches("\\(?\\d{1,3}\\)?")) {
			String genre = GenreTypes.getInstanceOf().getValueForId(leadingInt(t.genre.replace("(", "")));
			if (genre != null)
				t.genre = genre;
		}
		return t;
	}

	private static String text(Tag tag, FieldKey key) {
		try {
			String value = tag.getFirst(key);
			return value == null ? "" : value.trim();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Finds the embedded picture in the head of the file, for its offset and length.
	 */
	private static void findArt(File file, byte[] data, Track t) throws IOException {
		if (data == null || data.length == 0)
			return;
		byte[] head = new byte[(int) Math.min(file.length(), data.length + 0x100000L)];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.readFully(head);
		} finally {
			in.close();
		}
		search: for (int i = 1; i + data.length <= head.length; i++) {
			for (int j = 0; j < data.length; j++) {
				if (head[i + j] != data[j])
					continue search;
			}
			t.artOffset = i;
			t.artLength = data.length;
			return;
		}
	}

	/**
	 * The thumbnail path: the external art, or the embedded picture copied out under the
	 * database path ("" when there is none).
	 */
	private static String albumArt(Track t) {
		if (t.art.length() != 0)
			return t.art;
		if (t.artOffset <= 0 || databasePath == null)
			return "";
		File thumb = new File(databasePath, "albumart/" + t.id + "_thumb.jpg");
		if (!thumb.exists()) {
			try {
				byte[] data = new byte[t.artLength];
				RandomAccessFile in = new RandomAccessFile(t.path, "r");
				try {
					in.seek(t.artOffset);
					in.readFully(data);
				} finally {
					in.close();
				}
				thumb.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(thumb);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				thumb.delete();
				return "";
			}
		}
		return thumb.getPath();
	}

	private static void reset() {
		nextId = 1;
		tracks.clear();
		byPath.clear();
		formerTracks.clear();
		userLists.clear();
		bookmarks.clear();
		for (int i = 0; i < SLOTS.length; i++)
			slots[SLOTS[i]] = new PlayList("");
		dirty = true;
	}

	private static void load() {
		reset();
		if (databasePath == null || !new File(databasePath, "cflibrary.dat").exists())
			return;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(databasePath, "cflibrary.dat"))));
			try {
				if (in.readInt() != VERSION)
					return;
				nextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					Track t = Track.read(in);
					tracks.put(t.id, t);
					byPath.put(t.path, t);
				}
				for (int n = in.readInt(); n > 0; n--)
					userLists.add(PlayList.read(in));
				for (int i = 0; i < SLOTS.length; i++)
					slots[SLOTS[i]] = PlayList.read(in);
				for (int n = in.readInt(); n > 0; n--) {
					int id = in.readInt();
					ArrayList<String> marks = new ArrayList<String>();
					for (int m = in.readInt(); m > 0; m--)
						marks.add(in.readUTF());
					bookmarks.put(id, marks);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A damaged file leaves what could be read.
		}
	}

	private static void save() {
		if (databasePath == null)
			return;
		File file = new File(databasePath, "cflibrary.dat"), temp = new File(databasePath, "cflibrary.tmp");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
			try {
				out.writeInt(VERSION);
				out.writeInt(nextId);
				out.writeInt(tracks.size());
				for (Iterator<Track> it = tracks.values().iterator(); it.hasNext();)
					it.next().write(out);
				out.writeInt(userLists.size());
				for (int i = 0; i < userLists.size(); i++)
					userLists.get(i).write(out);
				for (int i = 0; i < SLOTS.length; i++)
					slots[SLOTS[i]].write(out);
				out.writeInt(bookmarks.size());
				for (Iterator<Map.Entry<Integer, ArrayList<String>>> it = bookmarks.entrySet().iterator(); it.hasNext();) {
					Map.Entry<Integer, ArrayList<String>> entry = it.next();
					out.writeInt(entry.getKey());
					out.writeInt(entry.getValue().size());
					for (int m = 0; m < entry.getValue().size(); m++)
						out.writeUTF(entry.getValue().get(m));
				}
			} finally {
				out.close();
			}
			temp.renameTo(file);
		} catch (IOException e) {
			// The library stays in memory; the next change tries again.
		}
	}

	// Active list and play clock

	private static int indexOf(int id) {
		if (queue.isEmpty())
			return -1;
		if (id == 0 || (current < queue.size() && queue.get(current) == id))
			return clamp(current, 0, queue.size() - 1);
		return queue.indexOf(id);
	}

	private static void setIndex(int index) {
		current = queue.isEmpty() ? 0 : clamp(index, 0, queue.size() - 1);
		if (playOrder.size() != queue.size())
			makeOrder();
		else
			orderPos = Math.max(playOrder.indexOf(current), 0);
	}

	/**
	 * The play order: the list's own, or with shuffle the current track and then the rest at random.
	 */
	private static void makeOrder() {
		playOrder = new ArrayList<Integer>();
		for (int i = 0; i < queue.size(); i++)
			playOrder.add(i);
		if (shuffleMode == 1 && !queue.isEmpty()) {
			playOrder.remove(Integer.valueOf(current));
			Collections.shuffle(playOrder);
			playOrder.add(0, current);
		}
		orderPos = Math.max(playOrder.indexOf(current), 0);
	}

	/**
	 * The active list follows a rewrite of the user playlist it was made from.
	 */
	private static void follow(PlayList list) {
		if (activeList != 13 || !list.name.equalsIgnoreCase(activeName))
			return;
		Integer playing = queue.isEmpty() ? null : queue.get(clamp(current, 0, queue.size() - 1));
		queue = new ArrayList<Integer>(list.ids);
		current = playing == null ? 0 : Math.max(queue.indexOf(playing), 0);
		makeOrder();
	}

	/**
	 * The track that the next automatic move will give, told in message 2.
	 */
	private static int nextTrack() {
		int n = queue.size();
		if (repeatMode == 2 || n == 0)
			return trackId;
		if (playOrder.size() != n)
			makeOrder();
		int pos = orderPos + (sortOrder == 1 && activeList != 13 ? -1 : 1);
		if (pos < 0 || pos >= n)
			pos = repeatMode == 1 ? (pos + n) % n : 0;
		return queue.get(playOrder.get(pos));
	}

	private static int start(int id, int from) {
		Track t = tracks.get(id);
		if (id != trackId || t == null || from < fadeAt(t))
			nextNoticeSent = false;
		trackId = id;
		state = STOPPED;
		position = from;
		speed = 1;
		if (decodingMode == 100 && (t == null || t.duration <= 0 || !new File(t.path).canRead())) {
			failed = true;
			post(0, -14);	// the track cannot be played: the player goes on to the next one
			return -1;
		}
		if (from == 0 && t != null) {
			PlayList recent = slots[7];
			recent.ids.remove(Integer.valueOf(id));
			recent.ids.add(0, id);
			while (recent.ids.size() > RECENT_MAX)
				recent.ids.remove(recent.ids.size() - 1);
			save();
		}
		if (decodingMode != 100)
			return 0;
		state = PLAYING;
		clockStart = System.currentTimeMillis();
		lastElapsed = 0;
		LOCK.notifyAll();
		return 0;
	}

	private static int fadeAt(Track t) {
		if (gaplessPlayback == 1 || crossFadeSecond <= 0)
			return t.duration;
		return Math.max(0, t.duration - crossFadeSecond * 1000);
	}

	private static int elapsed() {
		if (state != PLAYING)
			return position;
		Track t = tracks.get(trackId);
		long at = position + (System.currentTimeMillis() - clockStart) * speed;
		return (int) Math.max(0, Math.min(at, t == null ? at : t.duration));
	}

	private static void post(int type, int data) {
		events.add(new int[] { type, data });
		if (events.size() > 64)
			events.removeFirst();
		LOCK.notifyAll();
	}

	private static int run() {
		synchronized (LOCK) {
			int round = runRound;
			while (round == runRound) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}
		return 0;
	}
}
