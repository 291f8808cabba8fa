/*
 * When a track ends, sends message code 32 to the UI through the service, then lets the service
 * handle the finished player with onTrackCompleted. The UI message always goes out before that
 * handling.
 */
package com.pellatia.library;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.pellatia.utils.CTrackInfo;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{

    private AudioService service;

    PlaybackCompletionListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        CTrackInfo.trace();

        Bundle msgData = new Bundle();
        Message msg = new Message();
        msgData.putInt("msg", 32);
        msg.setData(msgData);
        service.sendMessageToUI(msg);

        service.onTrackCompleted(mp);

        CTrackInfo.trace();
    }
}
