/*
 * Reacts to a MediaPlayer finishing preparation. It hands the prepared player to the owning
 * AudioService, then either tells bound clients through sendMessageToUI or resumes the track
 * itself.
 */
package com.pellatia.library;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.pellatia.utils.CTrackInfo;

final class AudioServicePreparedListener implements MediaPlayer.OnPreparedListener {
	
	private AudioService service;
	
	AudioServicePreparedListener(AudioService srvc) {
		super();
		this.service = srvc;
	}
	
	public final void onPrepared(MediaPlayer mp) {
		service.player = mp;
		
		CTrackInfo.trace(); //Breakpoint 1 for AS::onPrepared() []
		// When any client is registered, playback isn't resumed here; the UI gets message 31 with
		// the current trackId instead.
		if(service.clients.size() != 0) {
			CTrackInfo.trace(); //Breakpoint 2 for AS::onPrepared() []
			Bundle b = new Bundle();
			Message m = new Message();
			b.putInt("msg", 31);
			b.putInt("lptTrackId", service.trackId);
			m.setData(b);
			service.sendMessageToUI(m);
		} else {
			CTrackInfo.trace(); //Breakpoint 3 for AS::onPrepared() []
			service.resumeTrack();
		}
		CTrackInfo.trace(); //Breakpoint 4 for AS::onPrepared() []
	}
}
