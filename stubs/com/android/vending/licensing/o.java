package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's policy (obfuscated name; the role of ServerManagedPolicy),
 * which would keep the licence server's answers. No server answers here, so it keeps nothing.
 */
public class o {
	public o(Context context, a_2 obfuscator) {
	}
}
