/*
 * Receives license-check results for PlayerUI, and each callback does nothing once the activity is
 * finishing. a() sets licenseStatus to 2, which ends the wait loop in ServiceStartTask. The other
 * two callbacks post an error status and show dialog 0.
 */
package com.pellatia.playerui;

import com.android.vending.licensing.k;
import com.android.vending.licensing.l;

final class LicenseCheckCallback implements k {
	private PlayerUI activity;

	LicenseCheckCallback(PlayerUI act)
	{
		this.activity = act;
	}

	@Override
	public final void a() {
		if (!activity.isFinishing()){

			activity.licenseStatus = 2;
		}
	}

	@Override
	public final void a(l reason)
	{
		if (!activity.isFinishing())
		{
			String errString = new StringBuilder("Error#").append(reason).toString();
			PlayerUI.postStatus(activity,errString);
			activity.showDialog(0);
		}
	}

	@Override
	public final void b()
	{
		if (!activity.isFinishing())
		{
			String msg = new StringBuilder("Not Allowed").toString();
			PlayerUI.postStatus(activity,msg);
			activity.showDialog(0);
		}
	}
}
