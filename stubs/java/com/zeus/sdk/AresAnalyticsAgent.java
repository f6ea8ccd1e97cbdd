package com.zeus.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the host SDK's analytics agent: logs each event under the tag AresAnalyticsAgent
 * instead of sending it.
 */
public class AresAnalyticsAgent {

    private static final String TAG = "AresAnalyticsAgent";

    public static void onEvent(String event) {
        Log.i(TAG, event);
    }

    public static void onEventValue(String event, Map<String, String> values, int value) {
        Log.i(TAG, event + " " + values + " " + value);
    }
}
