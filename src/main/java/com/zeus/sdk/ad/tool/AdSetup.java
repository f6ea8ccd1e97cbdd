/*
 * Overwrites app_create_time with the current epoch milliseconds on each call.
 */
package com.zeus.sdk.ad.tool;

/**
 * 广告初始化：记录启动时间，作为规则中使用时长的起点
 */
public class AdSetup {

    public static void init() {
        AdPrefStore.prefs().edit().putLong("app_create_time", System.currentTimeMillis()).apply();
    }
}
