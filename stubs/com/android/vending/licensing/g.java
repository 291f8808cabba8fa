package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the licence library's checker (obfuscated name; the role of LicenseChecker).
 * The licence server cannot be had, so every check is refused: a(k) calls the callback's
 * don't-allow b(). No licence response ever arrives, so b() to e() have none to give.
 */
public class g {
	private int nonce;

	public g(Context context, o policy, String publicKey) {
	}

	/**
	 * Sets the nonce of the next request.
	 */
	public void a(int nonce) {
		this.nonce = nonce;
	}

	/**
	 * Checks the licence: no server answers, so access is not allowed. As the library does, the
	 * callback is called on a thread with a looper (here the main one), not on the caller's.
	 */
	public void a(final k callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.b();
			}
		});
	}

	/**
	 * Releases the checker; it holds no connection.
	 */
	public void a() {
	}

	/** The signed data of the last response (none). */
	public String b() {
		return null;
	}

	/** The signature of the last response (none). */
	public String c() {
		return null;
	}

	/** The response code of the last response (none). */
	public String d() {
		return null;
	}

	/** The nonce of the last response (none). */
	public String e() {
		return null;
	}
}
