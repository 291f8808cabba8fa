/*
 * Stores the telephony call state as text ("Idle", "Off Hook" or "Ringing") in the callState field
 * of the PlayerUI it was given.
 */
package com.pellatia.playerui;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PlayerPhoneStateListener extends PhoneStateListener {

	private PlayerUI playerUi;
	
	PlayerPhoneStateListener(PlayerUI playerUi)
	{
		this.playerUi = playerUi;
	}

	/**
	 * Any other state value leaves callState unchanged, and the incoming number is never read.
	 */
	public final void onCallStateChanged(int  state, String incomingNumber)
	{
		switch(state)
		{
		case TelephonyManager.CALL_STATE_IDLE:
			playerUi.callState = "Idle";
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			playerUi.callState = "Off Hook";
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			playerUi.callState = "Ringing";
			break;
		}
	}
	
}
