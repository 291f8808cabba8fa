/*
 * Plain data for one grid cell, filled by AudioGridAdapter's constructor.
 */
package com.pellatia.library;

public final class GridItem
{
    int trackIndex;
    int parentId;
    String text;
    boolean enabled;
}
