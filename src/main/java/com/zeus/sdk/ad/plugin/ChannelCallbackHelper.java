/*
 * Collects every ad event in one singleton. It logs the event and records the stage as the latest
 * for its ad type. For the cases the flag's comment names, it raises ignoreNextStop, and then it
 * forwards the event to the one registered listener.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告渠道回调辅助类：记录每种广告最近的回调类型，并转给内部回调监听者
 */
public class ChannelCallbackHelper implements AdInnerCallback {

    private static final String TAG = ChannelCallbackHelper.class.getName();

    /**
     * 展示开屏、插屏、视频或点击广告会让游戏进入后台，这次onStop不算切出
     */
    public static boolean ignoreNextStop = false;

    private static final ChannelCallbackHelper instance = new ChannelCallbackHelper();

    /**
     * Holds one entry per ad type, overwritten by each event, so only the latest stage is kept.
     */
    private final Map<AdType, AdCallbackType> currentCallbackTypes = new HashMap<>();
    private AdInnerCallback listener;

    public static ChannelCallbackHelper getInstance() {
        return instance;
    }

    public void setAdInnerCallbackListener(AdInnerCallback listener) {
        this.listener = listener;
    }

    /**
     * @return 该类型广告最近一次回调类型的名称，没有时为null
     */
    public String getCurrentCallbackType(AdType type) {
        AdCallbackType callbackType = currentCallbackTypes.get(type);
        return callbackType == null ? null : callbackType.name();
    }

    @Override
    public void onAdCallback(AdChannel channel, AdType type, AdCallbackType callbackType, String scene, boolean plugin) {
        LogUtils.d(TAG, "onAdCallback:" + channel + "," + type + "," + callbackType + "," + scene);
        currentCallbackTypes.put(type, callbackType);
        // For example, SHOW_AD of a VIDEO or CLICK_AD of a BANNER sets the flag, but SHOW_AD of a
        // BANNER does not. Nothing in this class clears it.
        if (callbackType == AdCallbackType.CLICK_AD || (callbackType == AdCallbackType.SHOW_AD
                && (type == AdType.SPLASH || type == AdType.INTERSTITIAL || type == AdType.VIDEO))) {
            ignoreNextStop = true;
        }
        // Events that arrive before a listener is set are only logged and recorded.
        if (listener != null) {
            listener.onAdCallback(channel, type, callbackType, scene, plugin);
        }
    }
}
