/*
 * Plain holder for a track's index, title, count and id, with no logic.
 */
package com.pellatia.library;

final class TrackEntry
{

    public TrackEntry()
    {
    }

    int index;
    String title;
    int count;
    int trackId;
}
