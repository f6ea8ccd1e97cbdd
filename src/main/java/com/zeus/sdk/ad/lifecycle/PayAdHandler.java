package com.zeus.sdk.ad.lifecycle;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.base.AresPayListener;
import com.zeus.sdk.base.AresPlatform;
import com.zeus.sdk.tools.LogUtils;

/**
 * 支付广告处理类
 */
public class PayAdHandler {

    private static final String TAG = PayAdHandler.class.getName();

    /**
     * switchInAllowed gates the switch-in ad in ActivityLifecycleHandler.onResume; each resume sets
     * it, and a cancelled or failed payment that shows the "pay" interstitial clears it.
     */
    public static boolean switchInAllowed = false;
    public static boolean payDone = false;

    /**
     * 注册监听器
     */
    public void registerPayListener() {
        AresPlatform.getInstance().setPayListener(new AresPayListener() {
            @Override
            public void onResult(int resultCode, String result) {
                // The second branch overrides this one. After onResult, switchInAllowed is false
                // only for codes 33 or 11 with isNeedPackage off.
                if (resultCode == 37) {
                    switchInAllowed = false;
                } else {
                    switchInAllowed = true;
                }
                // Codes 33 and 11 are logged as pay cancelled or failed. They show a "pay"
                // interstitial unless isNeedPackage is set.
                if ((resultCode == 33 || resultCode == 11) && !PluginTools.isNeedPackage()) {
                    switchInAllowed = false;
                    LogUtils.d(TAG, "cancel pay or failed, show interstitial ad.");
                    AdDebugLog.log("cancel pay or failed, show interstitial ad.");
                    AresAdSdk.getInstance().showInterstitial(AresAdSdk.getInstance().getActivity(), "pay");
                } else {
                    switchInAllowed = true;
                }
            }
        });
    }
}
