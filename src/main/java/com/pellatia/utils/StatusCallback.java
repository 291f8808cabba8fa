package com.pellatia.utils;

/**
 * Implemented by callers that want text status reports.
 */
public interface StatusCallback {

    /**
     * Called with a status text and an argument telling the purpose of the update.
     * @param szInfo
     * @param nUpdateArg
     */
    public void onStatus(String szInfo, int nUpdateArg);
}
