package com.zeus.sdk;

import android.app.Activity;

import com.zeus.sdk.base.IActivityCallback;

import java.util.Map;

/**
 * Stand-in for the host SDK that loads this ad module inside the game (the maker's SDK, which
 * can't be had). It holds the game's activity and the host's settings, and the activity callback
 * that the module hands in; the game activity forwards its lifecycle calls to that callback.
 */
public class AresSDK {

    private static final AresSDK instance = new AresSDK();

    private Activity activity;
    private Map<String, String> settings;
    private IActivityCallback activityCallback = new ActivityCallbackAdapter();

    public static AresSDK getInstance() {
        return instance;
    }

    /**
     * Host start. Settings are key/value pairs: app_key, channel, server_url, ad_channel,
     * location (JSON), the flags need_package, include_ad, open, whitelist, invoke_interstitial,
     * goto_market ("true" or not), and URL keys such as load_ad_config. The host keeps the map and
     * may change a value while the game runs.
     */
    public void init(Activity activity, Map<String, String> settings) {
        this.activity = activity;
        this.settings = settings;
    }

    public Activity getContext() {
        return activity;
    }

    public String getSetting(String key) {
        return settings == null ? null : settings.get(key);
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    /**
     * Where the game activity's lifecycle calls go.
     */
    public IActivityCallback getActivityCallback() {
        return activityCallback;
    }

    public void onDestroy() {
        activityCallback.onDestroy();
    }
}
