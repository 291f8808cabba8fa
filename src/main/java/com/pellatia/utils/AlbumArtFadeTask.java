/*
 * Animates the album art in a SpectrumView from one track's art to another's on a background
 * thread. doInBackground runs doFade, which decodes both tracks' art at width x height. It then
 * calls the framework's visual-effect command 30 times and publishes m_bmpResult after each step;
 * onProgressUpdate hands each bitmap to the view. Afterwards the worker blocks in waitUntilReady
 * until stop() or cancel() is called. onPostExecute shows the final art and sends the result code
 * through replyMessenger, so setContext and setMessenger must be called before execute. A static
 * default-art bitmap is shared by all instances.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;

import com.pellatia.ap.lite.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AlbumArtFadeTask extends AsyncTask {
	public static final int MSG_IMAGE_FADE_COMPLETE = 100;
	/**
	 * Shared across every task and rebuilt on demand by getDefaultAlbumArt; callers take copies of
	 * it so that recycling their own bitmap never frees the cache.
	 */
	private static Bitmap cachedDefaultArt = null;
	private static CCommandFramework sharedFramework = new CCommandFramework();
	/**
	 * Volatile because stop() and cancel() set these from the calling thread while the worker
	 * thread polls them in doFade and waitUntilReady.
	 */
	private volatile boolean stopped;
	private volatile boolean cancelled;
	public Bitmap m_bmpPrev;
	public Bitmap m_bmpNew;
	private int toTrackId;
	private int fromTrackId;
	private SpectrumView spectrumView;
	private CCommandFramework commandFramework;
	private Context displayContext;
	private Messenger replyMessenger;
	private Context context;
	private int width;
	private int height;
	/**
	 * Passed unchanged to the visual-effect command on every fade step.
	 */
	private int effectType = 10;
	public Bitmap m_bmpResult;

	public AlbumArtFadeTask(int fromTrackId, int toTrackId, View view, CCommandFramework commandFramework, Context displayContext, int width, int height) {
		super();
		this.fromTrackId = fromTrackId;
		this.toTrackId = toTrackId;
		this.spectrumView = (SpectrumView) view;
		this.commandFramework = commandFramework;
		this.displayContext = displayContext;
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns the cached default art, rebuilding it only when it is absent, recycled, or of a
	 * different size than out_w x out_h. For example, a cached 200x200 bitmap asked for at 300x300
	 * is decoded again from the resource and replaces the cache.
	 */
	public static Bitmap getDefaultAlbumArt(Context context, int out_w,
			int out_h) {
		CTrackInfo.trace();
		if (AlbumArtFadeTask.cachedDefaultArt == null) {
			Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart).copy(Bitmap.Config.RGB_565, false);
			cachedDefaultArt = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);

			// One-element arrays so scaleBitmap can read the target size and write back through
			// the same slots.
			int[] widthIO = new int[1];
			int[] heightIO = new int[1];
			widthIO[0] = out_w;
			heightIO[0] = out_h;

			int r = sharedFramework.scaleBitmap(source, cachedDefaultArt, widthIO, heightIO);
			// A -1 from the framework scaler falls back to Android's filtered scaling, replacing
			// the empty bitmap created above.
			if(r == -1) {
				cachedDefaultArt = Bitmap.createScaledBitmap(source, out_w, out_h, true);
			}
		} else if (AlbumArtFadeTask.cachedDefaultArt.isRecycled()) {
			Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart).copy(Bitmap.Config.RGB_565, false);
			cachedDefaultArt = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);

			int[] widthIO = new int[1];
			int[] heightIO = new int[1];
			widthIO[0] = out_w;
			heightIO[0] = out_h;

			int r = sharedFramework.scaleBitmap(source, cachedDefaultArt, widthIO, heightIO);
			if(r == -1) {
				cachedDefaultArt = Bitmap.createScaledBitmap(source, out_w, out_h, true);
			}
		}
		
		else if(cachedDefaultArt.getWidth() != out_w || cachedDefaultArt.getHeight() != out_h){
			Bitmap source = BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart).copy(Bitmap.Config.RGB_565, false);
			cachedDefaultArt = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);

			int[] widthIO = new int[1];
			int[] heightIO = new int[1];
			widthIO[0] = out_w;
			heightIO[0] = out_h;

			int r = sharedFramework.scaleBitmap(source, cachedDefaultArt, widthIO, heightIO);
			if(r == -1) {
				cachedDefaultArt = Bitmap.createScaledBitmap(source, out_w, out_h, true);
			}
		}
	
			return cachedDefaultArt;
	}

	/*
	 * Load Album art based on the specified parameters
	 */
	public static Bitmap getAlbumArtImage(Context context, CCommandFramework framework, int trackId, int out_w, int out_h ) {
		System.out.println("getAlbumArtImage, 2 Width="+ out_w + ", Height="+out_h);
		// The returned string is discarded, and decodeAlbumArt repeats the same query. The
		// throwaway flag array means this caller cannot tell whether the default art was used.
		framework.Pellatia_Command_GetTrackInfo(trackId, 7, "");
		return decodeAlbumArt(context, framework, trackId, out_w, out_h, new boolean[1]);
	}

	/**
	 * Sets use_default[0] to true when the default art is returned, so the fade can skip animating
	 * between two defaults. Any read or decode failure falls back to a copy of the default art, so
	 * under normal conditions the result is non-null.
	 */
	public static Bitmap decodeAlbumArt(Context context, CCommandFramework framework, int trackId, int out_w, int out_h, boolean[] use_default) {
		Bitmap bmpResult = null;

		int[] ext_len = new int[1];
		int[] offs = new int[1];

		CTrackInfo.trace();
		framework.Pellatia_Command_GetTrackInfo(trackId, 7, "");
		String strPath = framework.Pellatia_Command_GetTrackInfo(trackId, 10, "");
		framework.Pellatia_Command_GetTrackInfo(trackId, 11, offs);
		framework.Pellatia_Command_GetTrackInfo(trackId, 12, ext_len);

		// Both values must be positive to read embedded bytes. For example, offs=4096 and
		// ext_len=20000 skip 4096 bytes and decode 20000, while 0 and 0 fall through to the else
		// branch.
		if (offs[0] > 0 && ext_len[0] > 0) {
			// Art embedded in the file: read it from the given offset and length
			byte[] artBuf = new byte[ext_len[0] + 1];
			InputStream stream = null;
			try {
				stream = new FileInputStream(strPath);
				stream.skip(offs[0]);
				stream.read(artBuf, 0, ext_len[0]);
				bmpResult = BitmapFactory.decodeByteArray(artBuf, 0, ext_len[0]);

				if(bmpResult != null) {
					Bitmap sourceBmp = bmpResult.copy(Bitmap.Config.RGB_565, false);
					Bitmap destBmp = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);

					int[] widthIO = new int[1];
					int[] heightIO = new int[1];
					int r;
					widthIO[0] = out_w;
					heightIO[0] = out_h;

					// Scaler result codes: -1 uses Android's filtered scaling, -2 keeps the
					// unscaled source as a mutable copy, and any other value keeps destBmp as
					// filled by the scaler.
					r = framework.scaleBitmap(sourceBmp, destBmp, widthIO, heightIO);
					if(r == -1) {
						bmpResult = Bitmap.createScaledBitmap(sourceBmp, out_w, out_h, true);
					} else if(r == -2){
						bmpResult = sourceBmp.copy(Bitmap.Config.RGB_565, true);
					} else {
						bmpResult = destBmp;
					}

					use_default[0] = false;
					// sourceBmp is only an intermediate RGB_565 copy; every branch above produces
					// a separate bitmap, so it can be freed here.
					sourceBmp.recycle();
				} else {
					CTrackInfo.trace();
					use_default[0] = true;
					// A copy of the cached art, so the caller may recycle the result without
					// invalidating the cache.
					bmpResult = Bitmap.createBitmap(getDefaultAlbumArt(context, out_w, out_h));
				}
			} catch(Exception e) {
				use_default[0] = true;
				CTrackInfo.trace();
				bmpResult = Bitmap.createBitmap(getDefaultAlbumArt(context, out_w, out_h));
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						CTrackInfo.trace();
					}
				}
			}
		}
		else{
			// Either value equal to -100 selects the branch that loads the image from a file path
			// instead of from bytes inside the track.
			if((offs[0] == -100) || (ext_len[0] == -100)) {
				// Art stored as a separate image file
				bmpResult = null;
				// The file path is the query-7 string with "thumb" replaced by "main"; an empty
				// string skips the decode and leads to the default art.
				String path = framework.Pellatia_Command_GetTrackInfo(trackId, 7, (String) null).replace("thumb", "main");
				if (path.length() != 0) {
					bmpResult = BitmapFactory.decodeFile(path);
				}

				if(bmpResult != null) {
					Bitmap sourceBmp = bmpResult.copy(Bitmap.Config.RGB_565, false);
					bmpResult = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);

					int[] widthIO = new int[1];
					int[] heightIO = new int[1];
					int r;
					widthIO[0] = out_w;
					heightIO[0] = out_h;

					// When r is neither -1 nor -2, bmpResult stays the destination bitmap that
					// scaleBitmap filled.
					r = framework.scaleBitmap(sourceBmp, bmpResult, widthIO, heightIO);
					if(r == -1) {
						bmpResult = Bitmap.createScaledBitmap(sourceBmp, out_w, out_h, true);
					} else if(r == -2){
						bmpResult = sourceBmp.copy(Bitmap.Config.RGB_565, true);
					}

					use_default[0] = false;
					CTrackInfo.trace();
					CTrackInfo.trace();
					sourceBmp.recycle();
				} else {
					CTrackInfo.trace();
					use_default[0] = true;
					bmpResult = Bitmap.createBitmap(getDefaultAlbumArt(context, out_w, out_h));
				}
			} else {
				CTrackInfo.trace();
				use_default[0] = true;
				bmpResult = Bitmap.createBitmap(getDefaultAlbumArt(context, out_w, out_h));
			}

		}

		return bmpResult;
	}

	public static void doNothing()
	{
	}
	/**
	 * Frees the shared default art. The reference is nulled either way, so the next
	 * getDefaultAlbumArt call decodes it again.
	 */
	public static void recycleDefaultArt() {
		if(cachedDefaultArt != null) {
			cachedDefaultArt.recycle();
		}
		cachedDefaultArt = null;
	}

	// Blocks until the task is cancelled or stopped; returns 1 if stopped
	private int waitUntilReady()
	{
		int result = 0;
		// Polls every 500 ms; only cancel() ends the loop, while stop() ends it early through the
		// check below.
		while ( !this.cancelled )
		{
			if(stopped)
			{
				result = 1;
				break;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// Checked again after the loop, so a stop() that lands together with cancel() still yields
		// 1.
		if(stopped)
			result = 1;
		return result;
	}

	/**
	 * Returns 0 when there is nothing to animate (same track, or both tracks use default art), -1
	 * when a bitmap is missing, and 2 when stop() was called. In all other cases, including
	 * cancellation mid-fade, it returns 1.
	 */
	private Integer doFade() {
		// This path reads m_bmpPrev, so setPreviousBitmap must have supplied a bitmap beforehand.
		if(fromTrackId == toTrackId) {
			m_bmpResult = Bitmap.createBitmap(m_bmpPrev);
			waitUntilReady();
			return 0;
		}

		//Get the previous album art & new album art
		boolean[] default_art = new boolean[1];
		m_bmpPrev = decodeAlbumArt(this.context, this.commandFramework, this.fromTrackId , width, height, default_art);
		boolean[] default_art_new = new boolean[1];
		m_bmpNew = decodeAlbumArt(this.context, this.commandFramework, this.toTrackId, width, height, default_art_new);

		//Just show the previous one if both are default
		if(default_art[0] && default_art_new[0]) {
			m_bmpResult = Bitmap.createBitmap(m_bmpPrev);
			waitUntilReady();
			return 0;
		} else {
			m_bmpResult = Bitmap.createBitmap(m_bmpNew);
		}

		if( (m_bmpPrev == null ) || (m_bmpNew == null ) || (m_bmpResult == null) ) {
			this.recycleBitmaps();
			return -1;
		}

		//Lets do Fade
		int totalIterationNo = 30;
		int iIterationNo = 0;
		// 30 steps with a 75 ms sleep each take at least about 2.25 s. The task itself is passed
		// to the effect command on every step. A nonzero return recycles all three bitmaps and
		// ends the loop early, then falls into the wait below.
		for(iIterationNo = 0; iIterationNo < totalIterationNo; iIterationNo++) {

			if ( stopped ) {
				return 2;
			}

			if(this.cancelled) {
				return 1;
			}

			if(this.commandFramework.Pellatia_Command_SetVisualEffect(iIterationNo, totalIterationNo, this.effectType, this.width, this.height, this) != 0) {
				this.recycleBitmaps();
				break;
			}
			// The same m_bmpResult object is published on every step, not a per-step copy.
			this.publishProgress(new Bitmap[] { m_bmpResult });

			try {
				Thread.sleep(75);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// After the fade the worker stays alive until cancel() or stop(); stop() turns the result
		// into 2.
		if ( 1 == waitUntilReady() ) {
			return 2;
		}

		CTrackInfo.trace();
		return 1;
	}

	/**
	 * Only sets the flag that the polling loops read; AsyncTask's own cancellation is not invoked,
	 * so onPostExecute still runs.
	 */
	public final void cancel(){
		this.cancelled = true;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Stores a copy, so the caller keeps ownership of the bitmap it passed in.
	 */
	public final void setPreviousBitmap(Bitmap previousBitmap) {
		if (previousBitmap != null) {
			m_bmpPrev = Bitmap.createBitmap(previousBitmap);
		}
	}

	public final void setMessenger(Messenger messenger) {
		this.replyMessenger = messenger;
	}

	public final void setSpectrumView(SpectrumView spectrumView) {
		this.spectrumView = spectrumView;
	}

	public final void stop() {
		this.stopped = true;
	}

	public final Bitmap getResultBitmap() {
		return this.m_bmpResult;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return this.doFade();
	}

	/**
	 * Frees all three working bitmaps and nulls each one, so calling it twice does no harm.
	 */
	public final void recycleBitmaps() {
		if(m_bmpNew != null) {
			m_bmpNew.recycle();
			m_bmpNew = null;
		}
		if(m_bmpPrev != null) {
			m_bmpPrev.recycle();
			m_bmpPrev = null;
		}
		if(m_bmpResult != null) {
			m_bmpResult.recycle();
			m_bmpResult = null;
		}
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		CTrackInfo.trace();

	}

	@Override
	protected final void onPostExecute(Object param) {
		Integer result = (Integer)param;
		// Only result 1 updates the view; 0, -1 and 2 go straight to the completion message.
		if(result == 1){//Not Stopped
			if(m_bmpNew != null) {
				spectrumView.setAlbumArtImage(m_bmpNew);
			} else {
				Bitmap bmpShow = Bitmap.createBitmap(getDefaultAlbumArt(this.displayContext, this.width, this.height));
				spectrumView.setAlbumArtImage(bmpShow );
				bmpShow.recycle();
			}
		}

		// The completion message carries MSG_IMAGE_FADE_COMPLETE under "msg" and the doFade code
		// under "result". It is sent for every result, so replyMessenger must be set.
		Bundle bundle = new Bundle();
		Message msg = new Message();
		bundle.putInt("msg", AlbumArtFadeTask.MSG_IMAGE_FADE_COMPLETE);
		bundle.putInt("result", result);
		msg.setData(bundle);
		try {
			replyMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		CTrackInfo.trace();

	}

	@Override
	protected final void onPreExecute() {
		// Runs on the UI thread before doInBackground, clearing flags left over from any earlier
		// stop() or cancel().
		this.cancelled = false;
		this.stopped = false;
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		Bitmap[] bmps = (Bitmap[])values;

		// Updates that were queued before a stop() or cancel() are dropped, so the view does not
		// flicker back to a mid-fade frame.
		if(stopped || cancelled) {
			return;
		}
		if(spectrumView != null) {
			if(bmps[0] != null)
			{
				spectrumView.setAlbumArtImage(bmps[0]);
			}
			else {
				Bitmap bmpShow = Bitmap.createBitmap(getDefaultAlbumArt(this.displayContext, this.width, this.height));
				spectrumView.setAlbumArtImage(bmpShow );
				bmpShow.recycle();
			}
		}
		return;
	}
}
