/*
 * Links ui to the playback service's Messenger. On connection, the binder is wrapped into
 * serviceMessenger, and a what=1 message carrying ui.replyMessenger is sent so the service has a
 * channel to reply on. On disconnection, serviceMessenger is cleared.
 */
package com.pellatia.playerui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pellatia.utils.CTrackInfo;

final class PlayerServiceConnection implements ServiceConnection {
	private PlayerUI ui;
	
	PlayerServiceConnection(PlayerUI ui) {
		this.ui = ui;
	}
	
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Message regMsg;
		
        ui.serviceMessenger = new Messenger(service);
        
        CTrackInfo.trace();
        
        try {
        	
            /* Register the reply messenger with the service */
            regMsg = Message.obtain(null, 1);
            regMsg.replyTo = ui.replyMessenger;
            ui.serviceMessenger.send(regMsg);
            
        } catch (RemoteException e) {

        	// A failed send is only traced, and serviceMessenger stays set although the reply
        	// messenger was not registered.
        	CTrackInfo.trace();
        }
    }
	
    public final void onServiceDisconnected(ComponentName name) {
    	ui.serviceMessenger = null;
    	
    	CTrackInfo.trace();
    }
    
}
