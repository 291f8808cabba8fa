/*
 * After a seek finishes, stores the player on the service and sends message code 30 to the UI. The
 * message carries the player's current position in milliseconds under "Time".
 */
package com.pellatia.library;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.pellatia.utils.CTrackInfo;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener
{
    private AudioService service;

    SeekCompleteListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        service.player = mp;

        CTrackInfo.trace();

        Bundle msgData = new Bundle();
        Message msg = new Message();
        msgData.putInt("msg", 30);
        // Reads through service.player, which was just set to mp above, so this is the position
        // right after the seek.
        msgData.putInt("Time", service.player.getCurrentPosition());
        msg.setData(msgData);
        service.sendMessageToUI(msg);

        CTrackInfo.trace();
    }
}
