/*
 * Holds one playlist's id, name and size, along with a track list and a TrackEntry that the
 * constructor creates empty.
 */
package com.pellatia.library;

import java.util.ArrayList;
import java.util.List;

final class PlaylistEntry
{
    int id;
    String name;
    int size;
    List tracks;
    TrackEntry info;

    public PlaylistEntry()
    {
        info = new TrackEntry();
        tracks = new ArrayList();
    }
}
