/*
 * Writes ad decision messages under tag AresAdDebug: info and log write at info level, error and
 * logError at error level.
 */
package com.zeus.sdk.ad.tool;

import android.util.Log;

/**
 * 广告决策日志
 */
public class AdDebugLog {

    private static final String TAG = "AresAdDebug";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
