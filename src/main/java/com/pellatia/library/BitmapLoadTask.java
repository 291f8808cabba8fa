/*
 * Decodes a list of image files off the UI thread into tiles for an album-art grid, and publishes
 * each tile as soon as it is ready. doInBackground decodes and scales each non-empty path, or uses
 * default album art when decoding fails. onProgressUpdate runs on the UI thread, adds each tile to
 * the grid view's lists and refreshes its adapter. The grid view's lists, counters and lastBitmap
 * are shared state that this task updates directly.
 */
package com.pellatia.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pellatia.utils.AlbumArtFadeTask;
import com.pellatia.utils.CTrackInfo;

public final class BitmapLoadTask extends AsyncTask
{
    public BitmapLoadTask(AAImageGridView aAImageGridView)
    {
        gridView=aAImageGridView;
    }
    @Override
    protected final Object doInBackground(Object[] arg)
    {
        // The caller must pass a String[] with at least gridView.imageCount entries, or the cast
        // or the indexing fails.
        String[] files = (String[])arg;
        for (int i = 0; i < gridView.imageCount; i++) {
        // An empty path publishes nothing, so fewer tiles than imageCount can reach the grid.
        if (files[i].length()!=0) {

           Bitmap image = BitmapFactory.decodeFile(files[i]);
            if (image!=null)
            {


            // Both grid width and grid height are divided by numColumns, so a 720 by 960 grid with
            // 3 columns gives 240 by 320 tiles.
            gridView.lastBitmap = Bitmap.createScaledBitmap(image, 
                    gridView.gridWidth / gridView.numColumns,
                    gridView.gridHeight / gridView.numColumns, true);
            // The full-size decode is recycled once the scaled copy exists, unless scaling
            // returned the decode itself.
            if (gridView.lastBitmap != image)
                image.recycle();
             }
            else
            {
                CTrackInfo.trace();
                // Default art gets the same tile size as a decoded image.
                gridView.lastBitmap=AlbumArtFadeTask.getDefaultAlbumArt(gridView, gridView.gridWidth / gridView.numColumns,
                    gridView.gridHeight / gridView.numColumns);
            }
            // Each published item triggers onProgressUpdate on the UI thread, which adds it to the
            // lists that the adapter reads and refreshes the adapter.
            this.publishProgress(gridView.lastBitmap);
        }
        }
        return null;
       
    }
    /**
     * Refreshes the adapter once more after the last tile.
     */
    @Override
    protected final void onPostExecute(Object result) {
        ((AlbumArtGridAdapter) gridView.imageGrid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Appends true to titleList, then sets the entry at selectedIndex to false and advances
        // selectedIndex.
        gridView.imageItems.add(values[0]);
        gridView.titleList.add(true);
        gridView.titleList.set(gridView.selectedIndex, false);
        gridView.selectedIndex++;

        ((AlbumArtGridAdapter) gridView.imageGrid.getAdapter()).notifyDataSetChanged();
    }
   private AAImageGridView gridView;
}
