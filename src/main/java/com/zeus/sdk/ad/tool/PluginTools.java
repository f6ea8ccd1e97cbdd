/*
 * Gathers the small services the ad module needs: posting work to the main thread, checking
 * connectivity, values in the shared preferences, and the host SDK's settings and activity. Each
 * settings getter asks the host SDK on every call instead of keeping a copy, and boolean settings
 * go through isSet.
 */
package com.zeus.sdk.ad.tool;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.base.IActivityCallback;

/**
 * 插件工具类：主线程调度、网络状态、本地存储，以及宿主SDK下发的设置
 */
public class PluginTools {

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static void post(Runnable runnable, long delayMillis) {
        // A delay of 0 still queues the runnable on the main looper instead of running it inline.
        // That is how AdRequester moves its callbacks off its worker thread.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Returns false when the service, the active network or its connection is missing.
        return info != null && info.isConnected();
    }

    public static Application getApplication() {
        // Taken from the host SDK's activity, so the host SDK must be initialised first.
        return AresSDK.getInstance().getContext().getApplication();
    }

    public static String getFromPref(String key) {
        return AdPrefStore.getString(key);
    }

    public static void saveToPref(String key, String value) {
        AdPrefStore.putString(key, value);
    }

    /**
     * @return 本地记录的付费总额（分）
     */
    public static int getAmount() {
        // Returns 0 until setAmount stores a total; the unit matches AdRule's userPay.
        return AdPrefStore.prefs().getInt("pay_amount", 0);
    }

    public static void setAmount(int amount) {
        AdPrefStore.prefs().edit().putInt("pay_amount", amount).apply();
    }

    /**
     * 交给宿主SDK，由游戏Activity的生命周期回调
     */
    public static void setActivityCallback(IActivityCallback callback) {
        AresSDK.getInstance().setActivityCallback(callback);
    }

    public static boolean isLandscape() {
        int orientation = AresSDK.getInstance().getContext().getRequestedOrientation();
        // Only LANDSCAPE and SENSOR_LANDSCAPE count. Any other value, REVERSE_LANDSCAPE included,
        // gives false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static String getAresAppKey() {
        return AresSDK.getInstance().getSetting("app_key");
    }

    public static String getChannel() {
        return AresSDK.getInstance().getSetting("channel");
    }

    public static String fixUrl(String path) {
        // Plain concatenation, so the path must bring its own leading slash. A missing server_url
        // yields a string starting with null.
        return AresSDK.getInstance().getSetting("server_url") + path;
    }

    /**
     * @return 定位信息JSON（province、city、code），没有时为null
     */
    public static String getLocation() {
        return AresSDK.getInstance().getSetting("location");
    }

    public static boolean isNeedPackage() {
        return isSet("need_package");
    }

    public static boolean isIncludeAd() {
        return isSet("include_ad");
    }

    /**
     * @return 是否开启Hermes自有广告
     */
    public static boolean isOpen() {
        return isSet("open");
    }

    public static boolean isWhitelist() {
        return isSet("whitelist");
    }

    public static boolean invokeInterstitial() {
        return isSet("invoke_interstitial");
    }

    public static boolean isGotoMarket() {
        return isSet("goto_market");
    }

    private static boolean isSet(String key) {
        // parseBoolean accepts only true, in any letter case, so a missing key, 1 or yes all read
        // as off.
        return Boolean.parseBoolean(AresSDK.getInstance().getSetting(key));
    }
}
