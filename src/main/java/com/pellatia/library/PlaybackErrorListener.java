/*
 * Handles MediaPlayer errors for AudioService, first checking external storage. If storage is not
 * mounted, it warns, marks playback stopped, removes the notification and sends message 0 with the
 * error code to the UI. Otherwise it may show a file-not-found toast, then handles a server-died
 * error separately from all others. For other errors with a non-null player it notifies the UI and
 * resets the update timer. Each mounted-storage path ends by storing mp as the service's player.
 */
package com.pellatia.library;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.pellatia.ap.lite.R;
import com.pellatia.utils.CTrackInfo;

final class PlaybackErrorListener implements MediaPlayer.OnErrorListener
{

    private AudioService service;

    PlaybackErrorListener(AudioService service)
    {
        this.service = service;
    }

    /**
     * Listen to media errors. <param name="what">The type of error that has
     * occurred</param> <param name="extra"> an extra code, specific to the
     * error type.</param> <returns> Always true, the error is handled
     * here.</returns>
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning true tells MediaPlayer the error was handled, so its OnCompletionListener is
        // not called for this error.
        boolean returnResult = true;

        String sdState = Environment.getExternalStorageState();
        // Any storage state other than MEDIA_MOUNTED, such as unmounted or read-only, takes this
        // branch.
        if (!sdState.equals(Environment.MEDIA_MOUNTED))
        {
            // notify
            Toast.makeText(service, R.string.strWarningNoSdCard, Toast.LENGTH_SHORT).show();

            service.setPlaybackState(false);

            // remove notification
            service.removeNotification();

            CTrackInfo.trace();
            Bundle msgData = new Bundle();
            Message msg = new Message();
            // The UI gets message code 0 with the error kind under "ErrorCode". The other branches
            // send the same message.
            msgData.putInt("msg", 0);
            msgData.putInt("ErrorCode", what);
            msg.setData(msgData);
            service.sendMessageToUI(msg);
        }
        else
        {
            CTrackInfo.trace();

            // The toast shows only for this exact what/extra pair, and the handling below still
            // runs.
            if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN) && (extra == -4))
            {
                Toast.makeText(service, service.getString(R.string.strFileNotFoundError),
                        Toast.LENGTH_SHORT).show();
            }

            // A server-died error blocks the handler's thread for 2 s, then clears "IsPlaybackOn"
            // with a synchronous commit.
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                SharedPreferences.Editor editor = service.prefs.edit();
                editor.putBoolean("IsPlaybackOn", false);
                editor.commit();

                // This path removes the notification but leaves the update timer as it is.
                service.removeNotification();
                CTrackInfo.trace();
                Bundle msgData = new Bundle();
                Message msg = new Message();
                msgData.putInt("msg", 0);
                msgData.putInt("ErrorCode", what);
                msg.setData(msgData);
                service.sendMessageToUI(msg);

            }
            else
            {
                if (mp != null)
                {
                    CTrackInfo.trace();
                    Bundle msgData = new Bundle();
                    Message msg = new Message();
                    msgData.putInt("msg", 0);
                    msgData.putInt("ErrorCode", what);
                    msg.setData(msgData);
                    service.sendMessageToUI(msg);

                    // Resets AudioService's static update-timer state: it stops the timer, drops
                    // the executor and clears the running flag.
                    AudioService.stopUpdateTimer();
                    AudioService.updateExecutor = null;
                    AudioService.updateTimerRunning = false;
                }
            }
            // mp may be null here, since only the branch above checks it.
            service.player = mp;

            CTrackInfo.trace();
        }
        return returnResult;
    }
}
