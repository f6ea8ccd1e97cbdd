/*
 * Coordinates ad loading, display and teardown on top of AdPlugin, with AdConfigChecker and
 * AdRuleController deciding whether an ad may be shown. init runs AdSetup, posts a delayed load of
 * config, then rules, then plugin initialisation, starts a ten-minute refresh timer and registers
 * a connectivity receiver. Each show method follows the same path: it checks the network, asks the
 * config checker under either the general rule or the reward rule, then runs the matching plugin
 * call on the activity's UI thread. Reward video falls back to a reward interstitial when video is
 * unavailable and PluginTools allows it. destroy nulls the plugin, which turns every plugin call
 * guarded by a null check into a no-op.
 */
package com.zeus.sdk.ad.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.analytics.report.AdAnalyticsReporter;
import com.zeus.sdk.ad.config.load.AdConfigChecker;
import com.zeus.sdk.ad.config.load.AdParamLoader;
import com.zeus.sdk.ad.config.load.AdRuleController;
import com.zeus.sdk.ad.plugin.AdPlugin;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.AdSetup;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.TimeUtils;
import com.zeus.sdk.tools.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告辅助操作类
 */
public class AdManager {

    private static final String TAG = AdManager.class.getName();

    /**
     * Rule source shared by plugin and configChecker; isReady reads it directly.
     */
    private final AdRuleController ruleController;
    private AdParamLoader paramLoader;
    private final AdAnalyticsReporter analyticsReporter;

    private AdPlugin plugin;
    private AdConfigChecker configChecker;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Starts true, so a first broadcast that reports a connection is not treated as a reconnect;
     * only a change from false to true counts.
     */
    private boolean networkAvailable = true;
    /**
     * Set once the first reconnect has re-run initialisation; nothing here resets it, so later
     * reconnects reload nothing.
     */
    private boolean reconnectHandled = false;
    private NetworkReceiver networkReceiver;

    public AdManager() {
        ruleController = new AdRuleController();
        paramLoader = new AdParamLoader();
        // plugin and configChecker share the same rule controller, so rules loaded by
        // scheduleInit are seen by both.
        plugin = new AdPlugin(ruleController, paramLoader);
        configChecker = new AdConfigChecker(ruleController);
        analyticsReporter = new AdAnalyticsReporter(plugin);
    }

    /**
     * Posted through PluginTools with a delay argument of 3000. Within the task the order matters:
     * config and rules are loaded before initAds, so the plugin initialises against current rules.
     * The same task is reused on reconnect.
     */
    private void scheduleInit() {
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (configChecker != null) {
                    configChecker.loadAdConfig();
                }

                if (ruleController != null) {
                    ruleController.loadAdRule();
                }

                if (plugin != null) {
                    plugin.initAds();
                }
            }
        }, 3000);
    }

    /**
     * stopTimer runs first and nulls both fields, so the null checks that follow always build a
     * new Timer and TimerTask; a cancelled Timer or TimerTask cannot be scheduled again (Timer
     * throws IllegalStateException).
     */
    private void startTimer() {
        stopTimer();
        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the UI thread. Refresh
                    // happens only when the hour is 11 or 12 inclusive: a tick at 12 refreshes, a
                    // tick at 13 does nothing.
                    int currentHour = TimeUtils.getCurrentHour();
                    if (currentHour >= 11 && currentHour <= 12) {
                        if (plugin != null) {
                            plugin.refreshAds();
                        }
                    }
                }
            };
        }

        // Fixed-delay schedule of 600000 ms for both the first delay and the period, so the first
        // refresh chance comes ten minutes after init.
        timer.schedule(timerTask, 10 * 60 * 1000, 10 * 60 * 1000); // 延迟10分钟启动,10分钟更新一次
    }

    /**
     * Cancels the timer and the task and nulls both, so it can be called when nothing is running
     * and startTimer can rebuild them.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Listens for the legacy connectivity-change broadcast on the AresAdSdk context; each call
     * creates a new receiver and stores it in networkReceiver.
     */
    private void registerNetworkReceiver() {
        LogUtils.d(TAG, "NetworkState register");
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AresAdSdk.getInstance().getContext().registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        LogUtils.d(TAG, "NetworkState unregister");
        if (networkReceiver != null) {
            AresAdSdk.getInstance().getContext().unregisterReceiver(networkReceiver);
        }
    }

    /**
     * AdSetup.init runs synchronously before anything is scheduled; the config, rule and plugin
     * load happens later, on the posted task.
     */
    public void init() {
        AdSetup.init();
        scheduleInit();
        startTimer();
        registerNetworkReceiver();
    }

    /**
     * Fails silently toward the caller: with no network or a denying general rule, only logs are
     * written and no callback exists to report it.
     */
    public void showBanner(final Activity activity, final int position, final String eventType) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show banner ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            return;
        }

        if (canShowGeneralAd(AdType.BANNER, eventType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showBanner(activity, position, eventType);
                    }
                }
            });
        }
    }

    /**
     * Unlike showBanner, reports a missing network to the listener as error 2004 on the UI thread;
     * if the general rule denies, the listener hears nothing.
     */
    public void showNative(final Activity activity, final ViewGroup viewGroup, final String eventType, final INativeAdListener listener) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show native ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(2004, "network is unavailable,can't show native ad.");
                    }
                });
            }
            return;
        }

        if (canShowGeneralAd(AdType.NATIVE, eventType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showNative(activity, viewGroup, eventType, listener);
                    }
                }
            });
        }
    }

    /**
     * The listener is told of failure in both refusal cases, a missing network or a denying
     * general rule, always on the UI thread. The rule is checked under the fixed event name
     * "splash", not one chosen by the caller.
     */
    public void showSplash(final Activity activity, final Class<Activity> targetClass,
                           final ViewGroup container, final int showTime, final ISplashAdListener listener) {
        if (!PluginTools.isNetworkAvailable()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("network is unavailable,can't show splash ad.");
                    }
                }
            });
            AdDebugLog.error("network is unavailable,can't show splash ad.");
            return;
        }

        if (canShowGeneralAd(AdType.SPLASH, "splash")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showSplash(activity, targetClass, container, showTime, listener);
                    }
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("can't show splash ad.");
                    }
                }
            });
        }
    }

    /**
     * Does no network or rule check; the plugin gets the request directly on the UI thread.
     */
    public void showExitAd(final Activity activity, final String eventType, final IExitAdListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (plugin != null) {
                    plugin.showExitAd(activity, eventType, listener);
                }
            }
        });
    }

    public void onNativeAdShow(View view) {
        LogUtils.d(TAG, "onNativeAdShow");
        AdDebugLog.info("onNativeAdShow");
        if (plugin != null) {
            plugin.onNativeAdShow(view);
        }
    }

    /**
     * plugin is checked again inside the posted task because destroy may null it between posting
     * and running.
     */
    public void hideNativeAd() {
        LogUtils.d(TAG, "hideNativeAd");
        AdDebugLog.info("hideNativeAd");
        if (plugin != null) {
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.hideNativeAd();
                    }
                }
            });
        }
    }

    /**
     * Refuses while ChannelCallbackHelper reports SHOW_AD as the current interstitial state, so a
     * second request cannot stack on a showing ad. isAward picks the reward rule, otherwise the
     * general rule decides.
     */
    public void showInterstitial(final Activity activity, final String eventType, final boolean isAward) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show interstitial ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            return;
        }

        String callbackType = ChannelCallbackHelper.getInstance().getCurrentCallbackType(AdType.INTERSTITIAL);
        if (AdCallbackType.SHOW_AD.name().equals(callbackType)) {
            String error = "the interstitial is showing!,can't show interstitial ad again.";
            LogUtils.w(TAG, error);
            AdDebugLog.error(error);
            return;
        }

        if (isAward) {
            if (canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (plugin != null) {
                            plugin.showAwardInterstitial(activity, eventType, isAward);
                        }
                    }
                });
            }
        } else if (canShowGeneralAd(AdType.INTERSTITIAL, eventType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showInterstitial(activity, eventType);
                    }
                }
            });
        }
    }

    public void onNativeAdClick(View view) {
        LogUtils.d(TAG, "onNativeAdClick");
        AdDebugLog.info("onNativeAdClick");
        if (plugin != null) {
            plugin.onNativeAdClick(view);
        }
    }

    /**
     * Uses the reward rule, so it answers for reward interstitials only; true needs network, the
     * rule, and a loaded interstitial in the plugin.
     */
    @Deprecated
    public boolean hasInterstitial(String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable() && canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
            if (plugin != null && plugin.hasInterstitial()) {
                result = true;
            }
        }
        LogUtils.d(TAG, "hasInterstitial:eventType=" + eventType + ",result=" + result);
        AdDebugLog.info("hasInterstitial:eventType=" + eventType + ",result=" + result);
        return result;
    }

    /**
     * Same shape as hasInterstitial but under the general rule for NATIVE.
     */
    public boolean hasNative(String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable() && canShowGeneralAd(AdType.NATIVE, eventType)) {
            if (plugin != null && plugin.hasNative()) {
                result = true;
            }
        }
        LogUtils.d(TAG, "hasNative:eventType=" + eventType + ",result=" + result);
        AdDebugLog.info("hasNative:eventType=" + eventType + ",result=" + result);
        return result;
    }

    @Deprecated
    public boolean hasVideo(String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable() && canShowRewardAd(AdType.VIDEO, eventType)) {
            if (plugin != null && plugin.hasVideo()) {
                result = true;
            }
        }
        LogUtils.d(TAG, "hasVideo:eventType=" + eventType + ",result=" + result);
        AdDebugLog.info("hasVideo:eventType=" + eventType + ",result=" + result);
        return result;
    }

    /**
     * Video wins over interstitial. Example: with no loaded video, invokeInterstitial and
     * isWhitelist both true, and hasInterstitial true, the result is INTERSTITIAL; if either
     * PluginTools flag is false the result stays NONE.
     */
    public AdType getAwardAdType(String eventType) {
        AdType result = AdType.NONE;
        if (hasVideo(eventType)) {
            result = AdType.VIDEO;
        } else if (PluginTools.invokeInterstitial()
                && PluginTools.isWhitelist()) {
            if (hasInterstitial(eventType)) {
                result = AdType.INTERSTITIAL;
            }
        }
        LogUtils.d(TAG, "hasAwardAd:eventType=" + eventType + ",result=" + result);
        AdDebugLog.info("hasAwardAd:eventType=" + eventType + ",result=" + result);
        return result;
    }

    /**
     * Reward path: if the VIDEO reward rule passes and a video is loaded, a reward video is shown.
     * Otherwise, when both PluginTools flags are true and the INTERSTITIAL reward rule passes, a
     * reward interstitial is shown instead. That fallback does not check plugin.hasInterstitial.
     */
    public void showVideo(final Activity activity, final String eventType, final boolean isAward) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show video ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            return;
        }

        if (isAward) {
            // 没有视频时退而展示奖励插屏
            Runnable runnable = null;
            if (canShowRewardAd(AdType.VIDEO, eventType)) {
                if (hasVideo(eventType)) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (plugin != null) {
                                plugin.showAwardVideo(activity, eventType, isAward);
                            }
                        }
                    };
                } else if (PluginTools.invokeInterstitial()
                        && PluginTools.isWhitelist()) {
                    if (canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (plugin != null) {
                                    plugin.showAwardInterstitial(activity, eventType, isAward);
                                }
                            }
                        };
                    }
                }
            } else {
                if (PluginTools.invokeInterstitial()
                        && PluginTools.isWhitelist()) {
                    if (canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (plugin != null) {
                                    plugin.showAwardInterstitial(activity, eventType, isAward);
                                }
                            }
                        };
                    }
                }
            }

            // When neither branch produced a task, nothing is shown and the caller gets no signal.
            if (runnable != null) {
                activity.runOnUiThread(runnable);
            }
        } else {
            // Non-reward video uses the general rule only and has no interstitial fallback.
            if (canShowGeneralAd(AdType.VIDEO, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (plugin != null) {
                            plugin.showVideo(activity, eventType);
                        }
                    }
                });
            }
        }

    }

    /**
     * Reports readiness through ruleController.updateCanShowAd alone; the network state and
     * configChecker take no part.
     */
    public boolean isReady() {
        return ruleController != null && ruleController.updateCanShowAd();
    }

    /**
     * Reward rule: checked through configChecker.canShowInterstitialOrVideo, and false whenever
     * configChecker is null.
     */
    public boolean canShowRewardAd(AdType adType, String eventType) {
        AdDebugLog.info("start reward ad estimate, adType:" + adType + ", eventType:" + eventType);
        return configChecker != null && configChecker.canShowInterstitialOrVideo(adType, eventType);
    }

    /**
     * General rule: checked through configChecker.canShowAd, and false whenever configChecker is
     * null.
     */
    public boolean canShowGeneralAd(AdType adType, String eventType) {
        AdDebugLog.info("start general ad estimate, adType:" + adType + ", eventType:" + eventType);
        return configChecker != null && configChecker.canShowAd(adType, eventType);
    }

    /**
     * Passes a null listener to the plugin, so callers of this variant get no result callbacks.
     */
    public void showNativeAdWithLayout(final Activity activity, final String eventType,
                                       final boolean isAutoIconClick, final int x, final int y,
                                       final int width, final int height) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show native ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            return;
        }

        if (canShowGeneralAd(AdType.NATIVE, eventType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showNativeWithLayout(activity, eventType, isAutoIconClick,
                                x, y, width, height, null);
                    }
                }
            });
        }
    }

    /**
     * Errors go to the listener through PluginTools.post, not the activity's UI thread: 1701 when
     * the network is down, 1707 when the general NATIVE_ICON rule denies.
     */
    public void showNativeIconAd(final Activity activity, final String eventType,
                                 final boolean isAutoIconClick, final int x, final int y,
                                 final int width, final int height, final INativeIconAdListener listener) {
        if (!PluginTools.isNetworkAvailable()) {
            String error = "network is unavailable,can't show native ad.";
            LogUtils.e(TAG, error);
            AdDebugLog.error(error);
            if (listener != null) {
                PluginTools.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(1701, "network is unavailable.");
                    }
                });
            }
            return;
        }

        if (canShowGeneralAd(AdType.NATIVE_ICON, eventType)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.showNativeIcon(activity, eventType, isAutoIconClick,
                                x, y, width, height, listener);
                    }
                }
            });
        } else if (listener != null) {
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdError(1707, "undefined on server.");
                }
            });
        }
    }

    public void hideNativeIconAd() {
        LogUtils.d(TAG, "hideNativeIconAd");
        AdDebugLog.info("hideNativeIconAd");
        if (plugin != null) {
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        plugin.hideNativeIconAd();
                    }
                }
            });
        }
    }

    /**
     * AdType.NONE is passed to the plugin as null. With no current activity the close is skipped,
     * but the log lines below are still written.
     */
    public void closeAd(final AdType adType) {
        if (AresAdSdk.getInstance().getActivity() != null) {
            AresAdSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (plugin != null) {
                        if (adType == AdType.NONE) {
                            plugin.closeAd(null);
                        } else {
                            plugin.closeAd(adType);
                        }
                    }
                }
            });
        }
        LogUtils.d(TAG, "call close ad:" + adType);
        AdDebugLog.info("call close ad:" + adType);
    }

    public void destroy() {
        if (plugin != null) {
            plugin.destroy();
        }
        // After destroy, every path that checks plugin for null becomes a no-op, posted hide tasks
        // included.
        plugin = null;
        stopTimer();
        // Unregistering here keeps a late connectivity broadcast from scheduling initialisation
        // after the plugin has been released.
        unregisterNetworkReceiver();
    }

    /**
     * Inner class, so it reads and writes the manager's networkAvailable and reconnectHandled; it
     * runs on the thread that delivers the broadcast.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                // 网络状态改变
                boolean connected = PluginTools.isNetworkAvailable();
                // 网络恢复后只重新加载一次
                if (!networkAvailable && connected) {
                    // Example: a disconnect sets networkAvailable to false; the next connected
                    // broadcast schedules init and sets reconnectHandled; a later disconnect and
                    // reconnect schedule nothing.
                    if (!reconnectHandled) {
                        scheduleInit();
                        reconnectHandled = true;
                    }
                }
                // Updated on every matching broadcast so the next change from false to true can be
                // detected, even though reconnectHandled then blocks a second reload.
                networkAvailable = connected;
            }
        }
    }

}
