/*
 * Stand-in for the ad SDK's view utilities: the log tag and its info log.
 */
package com.jalnotra.utils;

import android.util.Log;

public final class AdViewUtils {
    public static final String ADVIEW = "AdView";

    private AdViewUtils() {
    }

    public static void logInfo(String message) {
        Log.i(ADVIEW, String.valueOf(message));
    }
}
