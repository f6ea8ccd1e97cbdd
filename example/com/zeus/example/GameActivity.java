/*
 * Serves as the example's game activity. onCreate fills the settings map, starts the host SDK with
 * it and then starts the ad module. Every later lifecycle, intent, result, configuration, back and
 * permission call goes to the host SDK after the platform's own handling. The ad module reads
 * these settings through the host SDK, so the keys set here decide the server address, the ad
 * channel and which ad sources are on.
 */
package com.zeus.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.base.IActivityCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game's activity, the host's part: starts the host SDK with its settings and the ad
 * module, and forwards its lifecycle calls to the host SDK. The ad server's address comes from the
 * system property server.url.
 */
public class GameActivity extends Activity {

    /**
     * The host's settings; the host may change them while the game runs.
     */
    public final Map<String, String> settings = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings.put("app_key", "demo_app");
        settings.put("channel", "demo");
        // server_url is put in front of every request path by PluginTools.fixUrl. The built-in
        // default is used when the property is unset. ad_channel tt selects AdChannel.TT_AD, and
        // include_ad and open count as on because they read true.
        settings.put("server_url", System.getProperty("server.url", "http://127.0.0.1:8080"));
        settings.put("ad_channel", "tt");
        settings.put("include_ad", "true");
        settings.put("open", "true");
        settings.put("location", "{\"province\":\"广东\",\"city\":\"深圳\",\"code\":\"440300\"}");
        // The host SDK must hold this activity and its settings before the ad module starts,
        // because AresAdSdk.init takes its context from it.
        AresSDK.getInstance().init(this, settings);
        AresAdSdk.getInstance().init();
        host().onCreate();
    }

    /**
     * Looks the callback up on each call instead of caching it, so whichever callback the host SDK
     * holds at that moment receives the event.
     */
    private IActivityCallback host() {
        return AresSDK.getInstance().getActivityCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        host().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        host().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        host().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        host().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        host().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destruction goes to the host SDK itself rather than to its activity callback.
        AresSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        host().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        host().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        host().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        host().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        host().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
