package com.android.vending.licensing;

/**
 * Stand-in for the licence library's application error code (obfuscated name; the role of
 * ApplicationErrorCode). The stand-in checker never reports one.
 */
public enum l {
}
