package com.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator (obfuscated name; the role of AESObfuscator),
 * which would hide the policy's cached licence data. The stand-in policy caches nothing.
 */
public class a_2 {
	public a_2(byte[] salt, String packageName, String deviceId) {
	}
}
