/*
 * Sends messages to the Android log at error, info or debug level, all under the one tag
 * SLAndroidPlatform.
 */
package com.dranoren.slandroidplatform;

import android.util.Log;

public class SLLog {

    private static final String TAG = "SLAndroidPlatform";

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
