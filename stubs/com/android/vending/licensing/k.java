package com.android.vending.licensing;

/**
 * Stand-in for the licence library's callback interface (obfuscated name; the role of
 * LicenseCheckerCallback): a() allow, a(l) application error, b() don't allow.
 */
public interface k {
	void a();

	void a(l reason);

	void b();
}
