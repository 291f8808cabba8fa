/*
 * Call-state listener that pauses playback when the phone rings or goes off hook, and resumes it
 * on return to idle if playback had been on. The "prefKeyCodecOption" preference (default true)
 * picks the path: the static framework when true, or the service's player when false. statusText
 * holds the last state seen, and playbackStarted holds whether playback was on when the call
 * began; the idle branch reads both.
 */
package com.pellatia.library;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneStateMonitor extends PhoneStateListener
{
	private AudioService	service;

	PhoneStateMonitor(AudioService service)
	{
		super();
		this.service = service;
	}
	
	public final void onCallStateChanged(int state, String incomingNumber)
	{
		// The codec flag becomes 100 (framework) or 101 (player); only 100 is tested below.
		boolean withcodec = this.service.prefs.getBoolean("prefKeyCodecOption", true);
		int codec;
		if (withcodec)
		{
			codec = 100;
		}
		else
		{
			codec = 101;
		}
		
		switch (state)
		{
		case TelephonyManager.CALL_STATE_IDLE:
			// Resume requires an earlier ringing or off-hook state and recorded playback, so an
			// idle event with no call in between starts nothing.
			if ((this.service.statusText == "Ringing" || this.service.statusText == "Off Hook")
					&& this.service.playbackStarted)
			{
				if (codec == 100)
				{
					if (AudioService.commandFramework != null)
					{
						AudioService.commandFramework.Pellatia_Command_Play(this.service.trackId);
					}
				}
				else
				{
					if (this.service.player != null)
					{
						this.service.player.start();
					}
				}
				
			}
			// Setting "Idle" means a repeated idle event will not resume playback a second time.
			this.service.statusText = "Idle";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			this.service.statusText = "Ringing";
			// Ringing snapshots the "Playstate" preference, while off hook asks
			// AudioService.isPlaybackOn; the idle branch resumes based on this value.
			this.service.playbackStarted = this.service.prefs.getBoolean(
					"Playstate", false);
			if (codec == 100)
			{
				if (AudioService.commandFramework != null)
				{
					AudioService.commandFramework.Pellatia_Command_Pause();
				}
			}
			else
			{
				if (this.service.player != null)
				{
					if (this.service.player != null)
					{
						this.service.player.pause();
					}
				}
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			this.service.statusText = "Off Hook";
			this.service.playbackStarted = AudioService.isPlaybackOn(this.service.prefs);
			if (codec == 100)
			{
				if (AudioService.commandFramework != null)
				{
					AudioService.commandFramework.Pellatia_Command_Pause();
				}
			}
			else
			{
				if (this.service.player != null)
				{
					if (this.service.player != null)
					{
						this.service.player.pause();
					}
				}
			}
		default:
			break;
		}
	}
}
