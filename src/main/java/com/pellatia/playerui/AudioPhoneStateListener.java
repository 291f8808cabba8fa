/*
 * Stores the telephony call state as text ("Idle", "Off Hook" or "Ringing") in the callState field
 * of the AudioMediaPlayer it was given.
 */
package com.pellatia.playerui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class AudioPhoneStateListener extends PhoneStateListener{

	private AudioMediaPlayer player;

	AudioPhoneStateListener(AudioMediaPlayer player)
	{
		super();
		this.player = player;
	}

	/**
	 * Any other state value leaves callState unchanged, and the incoming number is never read.
	 */
	public final void onCallStateChanged(int  state, String incomingNumber)
	{
		switch(state)
		{
		case TelephonyManager.CALL_STATE_IDLE:
			player.callState = "Idle";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			player.callState = "Off Hook";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			player.callState = "Ringing";
			break;
		}
	}


}
