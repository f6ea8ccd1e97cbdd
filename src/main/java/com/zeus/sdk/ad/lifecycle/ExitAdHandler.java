/*
 * Reacts to platform events in order to show ads when the game exits. Event 4 shows an exit ad,
 * and its onExit callback shuts the ad SDK and main SDK down and then ends the process. Event 2
 * posts an "exit" interstitial after a 500 ms delay. Other events are only logged.
 */
package com.zeus.sdk.ad.lifecycle;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.base.AresOnEventListener;
import com.zeus.sdk.base.AresPlatform;
import com.zeus.sdk.tools.LogUtils;

/**
 * 退出广告处理类
 */
public class ExitAdHandler {

    private static final String TAG = ExitAdHandler.class.getName();

    /**
     * 注册监听器
     */
    public void registerEventListener() {
        AresPlatform.getInstance().setAresOnEventListener(new AresOnEventListener() {
            @Override
            public void onEvent(int event, String param) {
                LogUtils.d(TAG, "onEvent:" + event + ":" + param);

                // Event codes: 4 leads to the exit ad and process teardown, and 2 leads to a
                // delayed interstitial.
                if (event == 4) {    // 退出广告事件监听
                    AdDebugLog.log("call game exit, show exit ad.");
                    AresAdSdk.getInstance().showExitAd(AresAdSdk.getInstance().getActivity(), "exit", new IExitAdListener() {
                        @Override
                        public void onExit() {
                            // 自杀！
                            AresAdSdk.getInstance().exit();
                            AresSDK.getInstance().getContext().finish();
                            AresSDK.getInstance().onDestroy();
                            // System.exit comes last because nothing after it runs. The SDK exit,
                            // the activity finish and onDestroy must complete before it.
                            System.exit(0);
                        }
                    });
                } else if (event == 2) {    // 插屏退出事件监听
                    AdDebugLog.log("call game exit, show interstitial ad.");
                    // The interstitial is posted with a 500 ms delay rather than shown inside the
                    // event callback.
                    PluginTools.post(new Runnable() {
                        @Override
                        public void run() {
                            AresAdSdk.getInstance().showInterstitial(AresAdSdk.getInstance().getActivity(), "exit");
                        }
                    }, 500);
                }
            }
        });
    }
}
