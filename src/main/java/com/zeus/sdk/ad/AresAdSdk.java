/*
 * Holds the ad module's single instance. init builds the AdManager, registers the lifecycle,
 * exit-ad and pay handlers, and starts the phone and screen monitors. The show and close calls
 * then delegate to that manager, and the context comes from the host SDK's activity.
 */
package com.zeus.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.lifecycle.ActivityLifecycleHandler;
import com.zeus.sdk.ad.lifecycle.ExitAdHandler;
import com.zeus.sdk.ad.lifecycle.PayAdHandler;
import com.zeus.sdk.ad.lifecycle.PhoneStateMonitor;
import com.zeus.sdk.ad.lifecycle.ScreenStateMonitor;
import com.zeus.sdk.ad.manager.AdManager;

/**
 * 广告SDK入口：游戏调用init()启动，通过getAdManager()展示广告
 */
public class AresAdSdk {

    private static final AresAdSdk instance = new AresAdSdk();

    private AdManager adManager;
    private ScreenStateMonitor screenStateMonitor;

    public static AresAdSdk getInstance() {
        return instance;
    }

    /**
     * Must run after the host SDK is initialised, since the monitors take its application context.
     * Until it runs, getAdManager returns null.
     */
    public void init() {
        adManager = new AdManager();
        adManager.init();
        new ActivityLifecycleHandler().registerActivityCallback();
        new ExitAdHandler().registerEventListener();
        new PayAdHandler().registerPayListener();
        new PhoneStateMonitor(getContext()).startListening();
        screenStateMonitor = new ScreenStateMonitor(getContext());
        screenStateMonitor.register();
    }

    public Context getContext() {
        return AresSDK.getInstance().getContext().getApplicationContext();
    }

    public Activity getActivity() {
        return AresSDK.getInstance().getContext();
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void showInterstitial(Activity activity, String eventType) {
        adManager.showInterstitial(activity, eventType, false);
    }

    public void showExitAd(Activity activity, String eventType, IExitAdListener listener) {
        adManager.showExitAd(activity, eventType, listener);
    }

    public void closeAd() {
        adManager.closeAd(AdType.NONE);
    }

    /**
     * Needs init to have run, because both fields are set only there. The manager is destroyed
     * before the screen monitor is unregistered.
     */
    public void exit() {
        adManager.destroy();
        screenStateMonitor.unregister();
    }
}
