/*
 * Holds one track's playback state and a set of static helpers the player screens share: time
 * formatting, seek icons, screen and thumbnail sizes, default artwork, album-art caching to
 * external storage, and launching the library or streaming player. Screen metrics come from one
 * Display that is fetched on the first size query and kept in a static field, so later calls
 * ignore the Context they are given. Thumbnail size feeds the default artwork, the saved album art
 * and loadAlbumArt, so all of these share one square size.
 */
package com.pellatia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellatia.ap.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CTrackInfo {
	final static public String strUnknownTitle = "";
	final static public String strUnknownAlbum = "";
	final static public String strUnknownArtist = "";
	final static public String strUnknownGenre = "";

	/**
	 * Cached on first use by any size getter and never refreshed, so a later change in the display
	 * is not seen.
	 */
	public static Display m_display = null;
	public static int MIN_LAYOUT_HEIGHT = 36;
	public static final String	CALL_FROM_ID = "CallFromNotification";
	public static final String	PK_MOVETO_NEXT_PLAYLIST_GROUP = "prefKeyAdvancePLFlag";
	
	// Intent and extra data
    public static final String PLAYLIST_ID = "PlayListId";
    public static final String PLAYLIST_NAME = "PlayListName";
    public static final String PLAYLIST_INDEX = "IndexNo";
    public static final String TRACKLISTUI_TITLE = "TrackListTitle";
    public static final String TITLE = "TrackTitle";
    
    public int m_iTotalTime; // ms
    public int m_iElapsedTime; // ms
    public int m_hPlaylistIndex;
    public int m_iTrackId;
	public String m_sTitle;
	public String m_sArtist;
	public String m_sAlbum;
	public String m_sGenre;
	public int m_iIsPlayed;
	public int m_iTrackPlayed;
	public int m_iErrorCode;
	public int m_iUpdateDisplay;
	public static Bitmap m_bmpResourceThumbnail = null;
	
	/**
	 * Puts the instance into an empty state: times and playlist index go to 0, text fields go to
	 * empty strings, and the played flag and track id go to the sentinels -1 and -5.
	 */
	public final void reset() {
		m_iTotalTime = m_iElapsedTime = m_hPlaylistIndex = 0;
		m_sTitle = m_sAlbum = m_sArtist = m_sGenre = "";
		m_iIsPlayed = -1;
		m_iTrackId = -5;
	}

	public final String getElapsedText() {
		return CTrackInfo.formatTime(m_iElapsedTime);
	}

	public final String getTotalText() {
		return CTrackInfo.formatTime(m_iTotalTime);
	}

	// Drawable for the seek indicator; iDirection 1 is forward, anything else rewind
	public static int getSeekDrawable(int iSpeed, int iDirection) {
		// Speeds 2, 4 and 6 have their own icons; any other speed, including 0 or negatives, falls
		// through to the 8x icon in both directions.
		if (iDirection == 1) {
			if (iSpeed == 2)
				return R.drawable.fwd_2;
			else if (iSpeed == 4)
				return R.drawable.fwd_4;
			else if (iSpeed == 6)
				return R.drawable.fwd_6;
			else
				return R.drawable.fwd_8;
		}
		if (iSpeed == 2)
			return R.drawable.rwd_2;
		else if (iSpeed == 4)
			return R.drawable.rwd_4;
		else if (iSpeed == 6)
			return R.drawable.rwd_6;
		else
			return R.drawable.rwd_8;
	}
	
	public static int getScreenWidth(Context sourceActivity) {
		if (m_display == null) {
			m_display = ((WindowManager)sourceActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		
		return m_display.getWidth();
	}

	public static int getScreenHeight(Context sourceActivity) {
		if (m_display == null) {
			m_display = ((WindowManager)sourceActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		
		return m_display.getHeight();
	}

	/**
	 * Takes a quarter of the smaller side, then rounds up to a multiple of 16. For example,
	 * 480x800 gives min(120, 200) = 120, then (120+15) & ~15 = 128.
	 */
	private static int computeThumbSize(int iWidth, int iHeight) {
		int iSize = iWidth/4;
		if (iSize > (iHeight/4)) {
			iSize = iHeight/4;
		}
		
		// Align on 16 pixels
		iSize = (iSize+15)&0xFFFFFFF0;
		return iSize;
	}

	public static int getThumbWidth(Context sourceActivity) {
		if (m_display == null) {
			m_display = ((WindowManager)sourceActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		
		return computeThumbSize(m_display.getWidth(), m_display.getHeight());
	}

	public static int getThumbHeight(Context sourceActivity) {
		if (m_display == null) {
			m_display = ((WindowManager)sourceActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		}
		
		// This returns the same value as getThumbWidth, so thumbnails are always square.
		return computeThumbSize(m_display.getWidth(), m_display.getHeight());
	}
	
	/**
	 * Reads the decimal text before the first underscore. For example, "65250_abc" gives 65250.
	 * Without an underscore it returns 0, and a non-numeric prefix makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public static int parseLeadingInt(String strData) {
		// position of first underscore
		int iIdx = strData.indexOf('_');
		if (iIdx != -1) {
			Integer iRetVal = Integer.valueOf(strData.substring(0,iIdx));
			if (iRetVal != null) {
				return iRetVal.intValue();
			}
		}
		return 0;
	}
	
	public static String formatTimeString(String strVal) {
		String strTxt = "";
		// Parse the leading number from the string
		int iVal = parseLeadingInt(strVal);
		// formatTime drops the milliseconds, so they are added back here as three digits. For
		// example, "65250_x" becomes "01:05" plus ":250".
		strTxt = formatTime(iVal);
		
		if (iVal % 1000 != 0)
			return strTxt+":"+String.format("%03d", iVal%1000);
		else
			return strTxt+":000";		// Add millisecond
	}
	
	/**
	 * Formats as MM:SS, or HH:MM:SS once an hour is reached, with each field padded to two digits.
	 * Tracing 3723500 ms gives secs 3723, mins 62 and hours 1; mins is cut to 2 and remSecs is
	 * 3723 - 3720 = 3, so the result is "01:02:03". 65000 ms gives "01:05".
	 */
	public static final String formatTime(int msecs) {
		final int secs = msecs / 1000;
		int mins = (secs / 60);
		final int hours = mins / 60;
		String strText = "";
		if (hours > 0) {
			strText = (hours < 10 ? ("0" + hours) : ("" + hours));
			strText += ":";
			mins -= (hours * 60);
		}

		final int remSecs = secs - ((mins * 60) + (hours * 3600));

		strText += (mins < 10 ? ("0" + mins) : ("" + mins));
		
		strText += (remSecs < 10 ? (":0" + remSecs) : (":" + remSecs));
		
		return strText;
	}

    public static String getPlayerClassName(SharedPreferences sharedPreferences, int iMediaType) {
    	// The preference defaults to true when unset, so PlayerUI is the default. The media-type
    	// check only matters when the option is off.
    	if (sharedPreferences.getBoolean("prefKeyCodecOption", true) == true) {
    		return "com.pellatia.playerui.PlayerUI";
    	} else if(iMediaType == 8) {
    		return "com.pellatia.playerui.VideoMediaPlayer";
    	} else {
    		return "com.pellatia.playerui.AudioMediaPlayer";
    	}
    }

    /**
     * Creates the art folder and an empty .nomedia marker. It returns the path with a trailing
     * slash so callers can append file names directly, or an empty string if creating either one
     * throws.
     */
    public static String getExternalAlbumDir() {
    	String szExternalImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.pellatia.ap.pro/external_aa/";
            
		try {
			new File(szExternalImagePath).mkdirs();
			// Make it invisible to the media scanner
			new File(szExternalImagePath+".nomedia").createNewFile();
		}catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return szExternalImagePath;
    }

    public static Bitmap getDefaultAlbumArt(Context sourceActivity) {
    	// Decoded, converted to RGB_565 and scaled to the thumbnail size only once. Every later
    	// call returns the same shared bitmap.
    	if (CTrackInfo.m_bmpResourceThumbnail == null) {
    		CTrackInfo.m_bmpResourceThumbnail = BitmapFactory.decodeResource(sourceActivity.getResources(), R.drawable.albumart);
    		// First convert to RGB_565
    		CTrackInfo.m_bmpResourceThumbnail = CTrackInfo.m_bmpResourceThumbnail.copy(Bitmap.Config.RGB_565, false);
    		CTrackInfo.m_bmpResourceThumbnail = Bitmap.createScaledBitmap(CTrackInfo.m_bmpResourceThumbnail,getThumbWidth(sourceActivity), getThumbHeight(sourceActivity),false);
    	}

    	return CTrackInfo.m_bmpResourceThumbnail;
    }

    public static Bitmap getDefaultThumbnail(Context ctx, int iFileFormat) {
    	// Format codes map in groups (1/9/15, 2/10/16, 3/11/17) to one icon each; codes above 19
    	// get the folder icon, 13 gets the playlist icon, and every other code keeps the title
    	// icon. The result is decoded and scaled again on each call and is not cached.
    	int iResourceId = R.drawable.title72;
    	if (iFileFormat == 1 || iFileFormat == 9 || iFileFormat == 15)
    		iResourceId = R.drawable.artist;
    	else if (iFileFormat == 2 || iFileFormat == 10 || iFileFormat == 16)
    		iResourceId = R.drawable.album72;
    	else if (iFileFormat == 3 || iFileFormat == 11 || iFileFormat == 17)
    		iResourceId = R.drawable.genre72;
    	else if (iFileFormat > 19)
    		iResourceId = R.drawable.folder_view72;
    	else if (iFileFormat == 13)
    		iResourceId = R.drawable.playlist72;
	
		Bitmap bmpDefaultAlbumThumbnail = BitmapFactory.decodeResource(ctx.getResources(), iResourceId);
		return Bitmap.createScaledBitmap(bmpDefaultAlbumThumbnail,getThumbWidth(ctx), getThumbHeight(ctx),true);
    }

	// Debug trace hook; does nothing
	public static void trace() {
	}
    
	/**
	 * Decodes the image, optionally rotates it, and, unless it already has the thumbnail size,
	 * writes a thumbnail JPEG and a screen-sized main JPEG named "<trackId>_<tag>_thumb/main.jpg".
	 * Only the thumbnail path is registered through cmdFramework. An image that already has the
	 * thumbnail size is left unsaved.
	 */
	public static void saveExternalAlbumArt(Context context, int iTrackId, final String szImageTag, final String szExternalImagePath, CCommandFramework cmdFramework, int iDisplayWidth, int iDisplayHeight, int iRotationStepIn90DegreesIntervals) {
		Bitmap bmpExternal;

		String szFileName = getExternalAlbumDir();
		
		if (szExternalImagePath.length() != 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			bmpExternal = BitmapFactory.decodeFile(szExternalImagePath, opts);
		}
		else {
			bmpExternal = null;
		}

		if (bmpExternal != null)
		{
			// These sizes are taken again after a rotation, so the later size comparison and
			// main-image scaling use the rotated dimensions.
			int iOrigWidth = bmpExternal.getWidth();
			int iOrigHeight = bmpExternal.getHeight();

			if (bmpExternal.getConfig() != Bitmap.Config.RGB_565)
				bmpExternal =  bmpExternal.copy(Bitmap.Config.RGB_565, false);
	
			// The value is passed straight to postRotate, which reads it as degrees.
			if (iRotationStepIn90DegreesIntervals > 0) {
				// Perform rotation only
				Matrix m = new Matrix();
				m.postRotate(iRotationStepIn90DegreesIntervals);
				bmpExternal = Bitmap.createBitmap(bmpExternal, 0, 0,
				bmpExternal.getWidth(),  bmpExternal.getHeight(), m, true);
				iOrigWidth = bmpExternal.getWidth();
				iOrigHeight = bmpExternal.getHeight();
			}
			
			// Resize to thumbnail size
			int iDisplayThumbWidth = getThumbWidth(context), iDisplayThumbHeight = getThumbHeight(context);
			if (iOrigWidth != iDisplayThumbWidth || iDisplayThumbHeight != iOrigHeight) {
				String szFilePath = String.format("%s%d_%s_thumb.jpg", szFileName, iTrackId, szImageTag);
				Bitmap bmpThumb = Bitmap.createScaledBitmap(bmpExternal,iDisplayThumbWidth, iDisplayThumbHeight ,true);
				if (bmpThumb != null) {
		            try (FileOutputStream out = new FileOutputStream(szFilePath))
		            {
		            	bmpThumb.compress(Bitmap.CompressFormat.JPEG, 100, out);
		                out.flush();
		                out.close();
		                // Registered only after the thumbnail has been written. A failed write
		                // returns before the main image is made.
		                cmdFramework.Pellatia_Command_SetExternalAlbumArt(iTrackId, szFilePath);
		            } catch (Exception e)
		            {
		                e.printStackTrace();
						return;
		            }
				}

				// Main image sized to the screen
				int iScreenWidth = CTrackInfo.getScreenWidth(context), iScreenHeight = CTrackInfo.getScreenHeight(context), iScreenDim;
				
				// The larger screen side becomes the target for the image's longer side.
				if (iScreenWidth > iScreenHeight) {
					iScreenDim = iScreenWidth;
				}
				else {
					iScreenDim = iScreenHeight;
				}

				// Delta ratio will be the divisor to ensure the image does not overflow the screen
				float iResize;
				float iResizeH = iOrigHeight/(float)iScreenDim;
				float iResizeW = iOrigWidth/(float)iScreenDim;
				// Dividing by the larger ratio keeps both sides within iScreenDim and keeps the
				// aspect ratio. For example, a 1200x900 image on a 480x800 screen gives ratios 1.5
				// and 1.125, so it is divided by 1.5 to get 800x600. A 400x300 image gets ratio
				// 0.5 and is scaled up to 800x600.
				if(iResizeH < iResizeW) {
					iResize = iResizeW;
				} else {
					iResize = iResizeH;
				}

				int iWidth = ((int) (iOrigWidth/iResize)) & 0xFFFFFFF8;		// Ensure it is aligned on 8 pixels
				int iHeight = ((int) (iOrigHeight/iResize)) & 0xFFFFFFF8;	// Ensure it is aligned on 8 pixels

				int iResult;

				Bitmap	bmpMain = Bitmap.createBitmap(iWidth,iHeight,Bitmap.Config.RGB_565);

				int[] iWidthIO = new int[1], iHeightIO = new int[1];
				iWidthIO[0] = iWidth;
				iHeightIO[0] = iHeight;
				
				iResult = cmdFramework.scaleBitmap(bmpExternal, bmpMain, iWidthIO, iHeightIO);
				// The native scaler fills bmpMain on success. A result of -1 falls back to Java
				// scaling, and -2 keeps the source pixels at their own size. Any other value keeps
				// the native output.
				if (iResult == -1) {
					// Native scaling failed, scale in Java
					bmpMain = Bitmap.createScaledBitmap(bmpExternal, iWidth, iHeight, true);
				}
				else if (iResult == -2) {
					// Keep the image at its own size
					bmpMain = bmpExternal.copy(Bitmap.Config.RGB_565, true);
				}

				if (bmpMain != null) {
					// Store the main bitmap to disk
					String szMainPath = String.format("%s%d_%s_main.jpg", szFileName, iTrackId, szImageTag);
		            try (FileOutputStream out = new FileOutputStream(szMainPath))
		            {
		            	bmpMain.compress(Bitmap.CompressFormat.JPEG, 100, out);
		                out.flush();
		                out.close();
		            } catch (Exception e)
		            {
		                e.printStackTrace();
						return;
		            }
				}
				
				// Both bitmaps are recycled only on this path. Both early returns after a failed
				// write skip the recycling.
				bmpExternal.recycle();
				
				bmpMain.recycle();
			}
		}
	}

	public static void returnToLibrary(Context context, Intent intent, SharedPreferences sharedPreferences) {
		// Only acts when the activity was opened with CALL_FROM_ID 1 and the player-mode-ended
		// preference is set. The context is cast to Activity so it can be finished after the
		// library starts.
		if(intent.getIntExtra(CTrackInfo.CALL_FROM_ID, 0) == 1) {
			if (sharedPreferences.getBoolean("PlayerModeEnded", false) == true) {
				Intent libraryIntent = new Intent();

				libraryIntent.setClassName(context.getString(R.string.strPackageName), "com.pellatia.library.TabbedLibraryUI");
				libraryIntent.putExtra("SwitchedToNormal", true);
				
				context.startActivity(libraryIntent);
				((Activity)context).finish();
			}
		}
	}

	public static boolean openStreamingUrl(Context context, SharedPreferences sharedPreferences, String strURI) {
		boolean bValid = false;
		
    	// The codec option defaults to true, so streaming starts only after the user has turned it
    	// off. Otherwise a toast asks for that change and false is returned.
    	if (!sharedPreferences.getBoolean("prefKeyCodecOption", true)) {
			Intent playerIntent = new Intent();
			playerIntent.setClassName(context.getString(R.string.strPackageName), "com.pellatia.playerui.StreamingVideoMediaPlayer");
			playerIntent.putExtra("OpenURL", strURI);
			playerIntent.putExtra(CTrackInfo.CALL_FROM_ID, 5);
	
			context.startActivity(playerIntent);
			bValid = true;
		}
		else {
			Toast.makeText(context, "Please select decoding mode to system mode from preferences", Toast.LENGTH_SHORT).show();
		}
		return bValid;
	}

	public static boolean shouldAdvancePlaylist(SharedPreferences sharedPreferences, int iIsPlayed) {
		// The preference defaults to false. When it is on, only the state codes 19, 16, 15 and 17
		// advance to the next playlist group.
		if (sharedPreferences.getBoolean(PK_MOVETO_NEXT_PLAYLIST_GROUP, false) == true) {
			if (iIsPlayed == 19 ||
					iIsPlayed == 16 ||
					iIsPlayed == 15  ||
					iIsPlayed == 17) {
				return true;
			}
		}
		return false;
	}


	public static boolean loadAlbumArt(Context context, String strArtworkPath, ImageView imageView) {
		Bitmap bmpExternal;
		// Returns true whenever the file decodes, even if resizing or writing fails. It returns
		// false for an empty path or a file that cannot be decoded.
		if (strArtworkPath.length() != 0) {
			bmpExternal = BitmapFactory.decodeFile(strArtworkPath);
		}
		else
			bmpExternal = null;
		
		if (bmpExternal != null)
		{
			int iOrigWidth = bmpExternal.getWidth();
			int iOrigHeight = bmpExternal.getHeight();
			
			int iDisplayThumbWidth = CTrackInfo.getThumbWidth(context), iDisplayThumbHeight = CTrackInfo.getThumbHeight(context);
			if (iOrigWidth == iDisplayThumbWidth && iDisplayThumbHeight == iOrigHeight) {
				imageView.setImageBitmap(bmpExternal);
			}
			else {
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpExternal,iDisplayThumbWidth, iDisplayThumbHeight ,true);
				if (bmpScaled != null) {
	            	File fileInfo = new File(strArtworkPath);
		            // A mis-sized image is replaced on disk by its thumbnail-sized JPEG, so the
		            // next load takes the direct path above. The view still gets the scaled bitmap
		            // if the write fails.
		            try (FileOutputStream out = new FileOutputStream(fileInfo)) {
		            	bmpScaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
		                out.flush();
		                out.close();
		            }
		            catch (Exception e) {
		                e.printStackTrace();
		            }
	                imageView.setImageBitmap(bmpScaled);
				}
				bmpExternal.recycle();
			}
			return true;
		}
		return false;
	}

	public static final int[] g_iHMACHash = { 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
	/**
	 * Registers the native library path and its signature with the native module
	 */
	public static int initFramework(Context ctx) {
		int iStat;
		String szApkPath = ctx.getApplicationInfo().dataDir;
		iStat = new CCommandFramework().PSec_SetTrackList(szApkPath+"/lib/libcfjni.so", g_iHMACHash, 8);
        // A status of 0 sets the shared g_bSecurityValid flag to true; any other status clears it.
        // The status is also returned to the caller.
        if(iStat==0) {
        	CCommandFramework.g_bSecurityValid=true;
        } else {
        	CCommandFramework.g_bSecurityValid=false;
        }
        return iStat;
	}  

}
