/*
 * Reads and writes the ad module's preferences file in private mode. It uses either a context the
 * caller passes or the application taken from the host SDK.
 */
package com.zeus.sdk.ad.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告SDK的本地存储，PluginTools、AdPrefStore和PrefsHelper共用同一个文件
 */
public class AdPrefStore {

    static final String PREFS_NAME = "ares_ad_sdk";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Needs the host SDK's activity to be set, since the application comes from it.
     */
    static SharedPreferences prefs() {
        return prefs(PluginTools.getApplication());
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }

    /**
     * 应用启动时间，由AdSetup.init记录，未记录时为0
     */
    public static long getAppCreateTime() {
        return prefs().getLong("app_create_time", 0);
    }

    /**
     * 横屏切换模式，未设置时为0
     */
    public static int getOrientationMode() {
        return prefs().getInt("orientation_mode", 0);
    }
}
