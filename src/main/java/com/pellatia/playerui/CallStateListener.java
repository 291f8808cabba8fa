/*
 * Turns telephony call-state callbacks into a display string on the player's callStateText field.
 * Any state other than idle, off-hook or ringing leaves the field as it was.
 */
package com.pellatia.playerui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	private StreamingVideoMediaPlayer player;

	CallStateListener(StreamingVideoMediaPlayer player)
	{
		super();
		this.player = player;
	}

	@Override
	public final void onCallStateChanged(int state,String incomingNumber){

		switch(state){
		case TelephonyManager.CALL_STATE_IDLE:
			player.callStateText = "Idle";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			player.callStateText = "Off Hook";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			player.callStateText = "Ringing";
			break;
		}
	}
}
