package com.pellatia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.library.AAImageGridView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that searches album art for a track, saves up to four images to the external
 * album folder and opens the image grid with them. setContext and setAlbumName must be called
 * before execute, because onPreExecute and the search read both.
 */
final class AlbumArtDownloadTask extends AsyncTask<Context, String, Integer> {
  private String albumName;

  private Context context;

  private int trackId;

  private String imagePaths;

  private String imageSizes;

  private ProgressDialog progressDialog;

  private String fallbackAlbum;

  private int imageCount;

  private JSONObject responseJson;

  /**
   * @param trackId track the album art is searched for
   * @param fallback name searched for when the album is unknown
   */
  public AlbumArtDownloadTask(int trackId, String fallback) {
    super();
    this.fallbackAlbum = fallback;
    this.trackId = trackId;
  }

  /**
   * Searches album art images and downloads up to four of them.
   * Returns 0 on success, -1 on failure and -2 when there is no network.
   */
  private Integer searchAndDownload(Context... contexts) {
    Thread.currentThread().setName("ImageDownload AsyncTask");

    try {

      this.publishProgress(contexts[0].getString(R.string.strCheckingInternetMsg));

      ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      // getActiveNetworkInfo gives null when no network is active, so null counts as offline and
      // the result is -2.
      boolean isConnected = ((networkInfo != null) && (networkInfo.isConnected()));

      if (!isConnected) {
        return -2;
      }

      // albumName must be non-null here. "Unknown Album", in any letter case, is swapped for the
      // fallback name before encoding.
      if (this.albumName.compareToIgnoreCase("Unknown Album") == 0) {
        this.albumName = this.fallbackAlbum;
      }
      // The name is encoded before the prefix is added, so the "+" signs in "album+art+" stay
      // literal separators and are not turned into %2B. For example, "Abbey Road" becomes
      // "album+art+Abbey+Road".
      this.albumName = URLEncoder.encode(this.albumName, "UTF-8");

      this.albumName = "album+art+" + this.albumName;
      // rsz=8 asks for up to eight results, but at most four are kept below.
      // The search server's address is a setting; its default is the original service.
      String rqUrl = PreferenceManager.getDefaultSharedPreferences(this.context).getString(this.context.getString(R.string.prefKeyAASearchServer), "https://ajax.googleapis.com") + "/ajax/services/search/images?v=1.0&q=" + this.albumName + "&rsz=8";
      URL url = new URL(rqUrl);

      CTrackInfo.trace();
      this.publishProgress(contexts[0].getString(R.string.strConnectingInternetMsg));

      URLConnection connection = url.openConnection();
      String line;
      StringBuilder builder = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
        while ((line = reader.readLine()) != null) {
          builder.append(line);
        }
      }

      // The whole reply is read into one string first. A body that is not JSON throws
      // JSONException and gives -1.
      this.responseJson = new JSONObject(builder.toString());

      JSONArray resultsArray = null;
      try {
        // A reply without responseData or results gives -1 instead of an empty list.
        resultsArray = responseJson.getJSONObject("responseData").getJSONArray("results");
      } catch (JSONException je) {
        je.printStackTrace();
        return -1;
      }

      try {
        this.publishProgress("Result Array 1");

        if (resultsArray.length() > 0)
        {
          this.imagePaths = "";
          this.imageSizes = "";
          this.imageCount = 0;

          int totImages = resultsArray.length();
          int maxcount = 4;

          // maxcount is the smaller of 4 and the result count. For example, 3 results give
          // maxcount 3.
          if (totImages < maxcount) {
            maxcount = totImages;
          }
          this.publishProgress("Result Array 1, cnt=" + maxcount);

          for (int i = 0; i < resultsArray.length(); i++) {
            JSONObject jobjImage = resultsArray.getJSONObject(i);

            String szUrl = jobjImage.getString("unescapedUrl");

            this.publishProgress(String.format(contexts[0].getString(R.string.strProcessingResultMsg), i, jobjImage.getInt("width"), jobjImage.getInt("height")));

            // File names follow the result position, so a skipped result leaves a gap, as in
            // 0_Temp and 2_Temp; the player deletes these files when the grid returns. Any older
            // file with the same name is overwritten.
            String szPath = String.format("%s%d_%s.jpg", CTrackInfo.getExternalAlbumDir(), i, "Temp");

            CTrackInfo.trace();
            CTrackInfo.trace();
            CTrackInfo.trace();
            CTrackInfo.trace();

            File file = new File(szPath);
            // Each image has its own try, so one bad URL or stream only skips that result; both
            // streams are closed when it ends.
            try (InputStream is = new URL(szUrl).openStream(); OutputStream os = new FileOutputStream(file)) {
              try {
                byte[] b = new byte[1024];
                int length;
                int downloadSize = 0;

                while (true) {
                  length = is.read(b, 0, 1024);
                  CTrackInfo.trace();
                  if (length == -1) {
                    break;
                  }
                  os.write(b, 0, length);
                  downloadSize += length;
                }
                os.close();

                // Only non-empty downloads are counted. Paths and sizes are appended in the same
                // order with ";" after each, so entry n of both lists matches, e.g.
                // "…0_Temp.jpg;…2_Temp.jpg;" and "640x480;800x600;".
                if (downloadSize != 0) {
                  this.publishProgress("outfile generated,i=" + i + ", Path=" + imagePaths);
                  imagePaths += szPath + ";";
                  this.imageSizes += jobjImage.getString("width") + "x" + jobjImage.getString("height") + ";";

                  this.imageCount++;
                }

                // Stops once maxcount non-empty images are saved; otherwise the loop walks every
                // result.
                if (imageCount >= maxcount) {
                  break;
                }
              }
              catch (Exception e) {
                CTrackInfo.trace();
                e.printStackTrace();
              }

            }
            catch (Exception e) {
              e.printStackTrace();
            }

          }

          // 0 is returned whenever results existed, even if every download failed and imageCount
          // is 0.
          return 0;
        } else
        {
          return -1;
        }
      } catch (JSONException je) {
        CTrackInfo.trace();
        je.printStackTrace();
        return -1;
      }
    } catch (MalformedURLException murlEx) {
      murlEx.printStackTrace();
      return -1;
    } catch (IOException e) {
      e.printStackTrace();
      return -1;
    } catch (JSONException je) {
      je.printStackTrace();
      return -1;
    }
  }

  /**
   * Sets the context used for the network check, the dialogs and the image grid.
   * @param context
   */
  public final void setContext(Context context) {
    this.context = context;
  }

  public final void setAlbumName(String albumName) {
    this.albumName = albumName;
  }

  @Override
  protected Integer doInBackground(Context... contexts) {
    return searchAndDownload(contexts);
  }

  @Override
  protected void onPostExecute(Integer result) {
    super.onPostExecute(result);

    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (result == -1) {
      CTrackInfo.trace();
      Toast.makeText(this.context, R.string.strWarningAAFindFailed, Toast.LENGTH_SHORT).show();
    } else if (result == -2) {
      Toast.makeText(this.context, R.string.strWarningNoInternet, Toast.LENGTH_SHORT).show();
    } else {
      // Every result other than -1 and -2 opens the grid. context is cast to Activity here, so it
      // must be one.
      Intent intent = new Intent();
      intent.setClass(this.context, AAImageGridView.class);
      intent.putExtra(AAImageGridView.countKey, imageCount);
      intent.putExtra("lptTrackId", this.trackId);
      intent.putExtra(AAImageGridView.pathsKey, this.imagePaths);
      intent.putExtra(AAImageGridView.sizeKey, this.imageSizes);
      ((Activity) context).startActivityForResult(intent, 9993);

      QuickAction.showHints(PreferenceManager.getDefaultSharedPreferences(context), context);
    }
  }

  @Override
  protected void onPreExecute() {

    // Runs on the UI thread before doInBackground, so the dialog exists before any progress
    // update. Back does not close it; only the Cancel button stops the task.
    progressDialog = new ProgressDialog(this.context);
    progressDialog.setTitle(R.string.strAALoadingTitle);
    progressDialog.setMessage(this.context.getString(R.string.strWaitMsg));
    progressDialog.setCancelable(false);

    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.strBtnText_Cancel), new CancelDownloadListener(this));
    progressDialog.show();

  }

  @Override
  protected void onProgressUpdate(String... progress) {
    if (progressDialog != null) {
      progressDialog.setMessage(progress[0]);
    }

  }
}
