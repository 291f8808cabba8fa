/*
 * Shows a fullscreen two-column grid of images whose paths and titles arrive as
 * semicolon-separated intent extras, with the count under countKey. onCreate finishes early when
 * the count is zero or either list splits into a different number of entries. Otherwise it resets
 * the static lists, records the display size, starts a BitmapLoadTask over the paths and attaches
 * an AlbumArtGridAdapter. Because most state is static, each new instance replaces what an earlier
 * one left.
 */
package com.pellatia.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

import java.util.ArrayList;
import java.util.List;

public class AAImageGridView extends Activity
{
	static CheckableViewHolder holder;
	public static int imageCount = 0;
	Display display;
	static List imageItems;
	static Bitmap lastBitmap;
	static List holders;
	static List titleList;
	static GridView imageGrid;
	static int gridWidth;
	static int gridHeight;
	String[] imageTitles;
	String[] imagePaths;
	int trackId;
	int lastBoundPosition;
	int numColumns = 2;
	int selectedIndex = 0;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent callingIntent = getIntent();
		// A missing count extra yields 0, which closes the activity before any layout is set.
		imageCount = callingIntent.getIntExtra(countKey, 0);
		CTrackInfo.trace();

		if (imageCount == 0) {
			CTrackInfo.trace();
			this.finish();
			return;
		}

		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.aa_imagegrid);

		final WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		final String pathString = callingIntent.getStringExtra(pathsKey);
		CTrackInfo.trace();

		// String.split drops trailing empty entries, so with a count of 3, "a;b;c;" passes while
		// "a;b" finishes the activity.
		imagePaths = pathString.split(";");
		if (imagePaths.length != imageCount) {
			this.finish();
			return;
		}

		final String titleString = callingIntent.getStringExtra(sizeKey);
		CTrackInfo.trace();

		imageTitles = titleString.split(";");
		if (imageTitles.length != imageCount) {
			this.finish();
			return;
		}

		// Stays -1 when the caller passes no track id.
		trackId = callingIntent.getIntExtra("lptTrackId", -1);

		holders = new ArrayList();
		titleList = new ArrayList();
		imageItems = new ArrayList();

		// The grid is sized to the whole display because the window is fullscreen. The task
		// scales the images to these sizes, so they are set before it starts.
		gridHeight = display.getHeight();
		gridWidth = display.getWidth();

		if (imagePaths.length != 0) {
			new BitmapLoadTask(AAImageGridView.this).execute(imagePaths);

		}

		imageGrid = (GridView) findViewById(R.id.ImageGrid);
		imageGrid.setVisibility(View.VISIBLE);

		final AlbumArtGridAdapter gridImageAdapter = new AlbumArtGridAdapter(
				AAImageGridView.this);
		imageGrid.setAdapter(gridImageAdapter);
		final NoOpItemClickListener itemListener = new NoOpItemClickListener();
		imageGrid.setOnItemClickListener(itemListener);
	}

	/**
	 * Keys under which callers put the count, the semicolon-separated paths and the titles that
	 * onCreate reads.
	 */
	public static String countKey = "AA_COUNT";
	public static String pathsKey = "AA_PATHS";
	public static String selPathKey = "AA_SEL_PATH";
	public static String sizeKey = "AA_WxH";
}
