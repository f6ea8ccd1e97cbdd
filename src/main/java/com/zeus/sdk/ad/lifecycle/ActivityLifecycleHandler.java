package com.zeus.sdk.ad.lifecycle;

import android.content.res.Configuration;

import com.zeus.sdk.ActivityCallbackAdapter;
import com.zeus.sdk.ad.ActivityCallbackHelper;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

/**
 * 活动周期回调处理类
 */
public class ActivityLifecycleHandler {

    /**
     * Set in onStop and cleared in onResume. It marks that the app went to the background since
     * the last resume.
     */
    public static boolean pendingSwitchAd;

    private static final String TAG = ActivityLifecycleHandler.class.getName();

    private boolean landscapeSwitchPending = false;

    /**
     * 注册监听器
     */
    public void registerActivityCallback() {
        ActivityCallbackHelper.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Consumes the deferred landscape request only once the new orientation is
                // actually landscape.
                if (PluginTools.isLandscape() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && landscapeSwitchPending) {
                    LogUtils.d(TAG, "switch in, show interstitial ad.");
                    AdDebugLog.log("switch in, show interstitial ad.");
                    AresAdSdk.getInstance().showInterstitial(AresAdSdk.getInstance().getActivity(), "switchin");
                }
                // Cleared on every configuration change, so a deferred request fires at most once.
                landscapeSwitchPending = false;
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
                // The switch-in ad needs all of these: a stop before this resume, switchInAllowed
                // set, no call or a call older than 60 s, and isNeedPackage off.
                if (pendingSwitchAd && PayAdHandler.switchInAllowed && (!PhoneStateMonitor.inCall || System.currentTimeMillis() - PhoneStateMonitor.callStartTime > 60000) && !PluginTools.isNeedPackage()) {
                    // Shown after a 1000 ms delay on the posted runnable, not inline in onResume.
                    PluginTools.post(new Runnable() {
                        @Override
                        public void run() {
                            // 横屏时等待屏幕方向切换完成后再显示
                            if (PluginTools.isLandscape() && AdPrefStore.getOrientationMode() == 1
                                    && AresAdSdk.getInstance().getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                // In landscape with orientation mode 1, showing waits for
                                // onConfigurationChanged to report landscape, unless the screen
                                // has turned landscape already.
                                landscapeSwitchPending = true;
                            } else {
                                LogUtils.d(TAG, "switch in, show interstitial ad.");
                                AdDebugLog.log("switch in, show interstitial ad.");
                                AresAdSdk.getInstance().showInterstitial(AresAdSdk.getInstance().getActivity(), "switchin");
                            }
                        }
                    }, 1000);

                }
                // Reset on every resume, so each background trip can trigger at most one switch-in
                // ad, and switchInAllowed is set to true again.
                pendingSwitchAd = false;
                PhoneStateMonitor.inCall = false;
                PayAdHandler.switchInAllowed = true;
            }

            @Override
            public void onStop() {
                pendingSwitchAd = true;
                // A stop flagged by ChannelCallbackHelper.ignoreNextStop, or a stop caused by
                // going to the market, does not count. The flag is cleared either way.
                if (ChannelCallbackHelper.ignoreNextStop || PluginTools.isGotoMarket()) {
                    pendingSwitchAd = false;
                }
                ChannelCallbackHelper.ignoreNextStop = false;
            }
        });
    }
}
