/*
 * Chooses a channel for every ad request and passes it to AdNetwork with that channel's cached
 * params. Each show method first calls requestAd, which asks the rule controller for a source,
 * maps it to HERMES_AD or the app's channel and reports REQUEST_AD. It then calls the matching
 * network method, and for native, icon and splash ads it tells the listener when the network
 * returns false.
 */
package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.config.load.AdParamLoader;
import com.zeus.sdk.ad.config.load.AdRuleController;
import com.zeus.sdk.ad.manager.AdSource;
import com.zeus.sdk.ad.tool.AdDebugLog;

import java.util.Map;

import adnetwork.AdNetwork;

/**
 * 广告插件：为每次展示选择广告渠道（Hermes自有广告或应用的渠道），带上渠道参数交给广告网络
 */
public class AdPlugin {

    private final AdRuleController ruleController;
    private final AdParamLoader paramLoader;
    /**
     * The network reports to the same helper singleton that requestAd reports to, so both sets of
     * events reach one callback stream.
     */
    private final AdNetwork network = new AdNetwork(ChannelCallbackHelper.getInstance());

    /**
     * Channel and scene of the latest native request. They stay NONE and null until showNative or
     * showNativeWithLayout runs, and icon requests leave them alone.
     */
    private AdChannel nativeChannel = AdChannel.NONE;
    private String nativeScene;

    public AdPlugin(AdRuleController ruleController, AdParamLoader paramLoader) {
        this.ruleController = ruleController;
        this.paramLoader = paramLoader;
    }

    /**
     * 应用的广告渠道，来自宿主设置ad_channel
     */
    private static AdChannel getAppChannel() {
        // Exact, case-sensitive match on the setting. tt gives TT_AD, while TT, a missing setting
        // or any unknown value gives NONE.
        String value = AresSDK.getInstance().getSetting("ad_channel");
        for (AdChannel channel : AdChannel.values()) {
            if (channel.getValue().equals(value)) {
                return channel;
            }
        }
        return AdChannel.NONE;
    }

    /**
     * 选择广告源并上报请求
     */
    private AdChannel requestAd(AdType type, String scene) {
        // The source is decided again on each request, not once for all ads.
        AdChannel channel = ruleController.chooseAdSource() == AdSource.NON_PROFITABILITY ? AdChannel.HERMES_AD : getAppChannel();
        AdDebugLog.log("request " + type + " ad of " + channel + ", scene:" + scene);
        // Reported before the network is called, so getCurrentCallbackType for this type reads
        // REQUEST_AD until the next event for it.
        ChannelCallbackHelper.getInstance().onAdCallback(channel, type, AdCallbackType.REQUEST_AD, scene, true);
        return channel;
    }

    /**
     * Always looks at the app channel's params, whichever source a request later picks. Returns
     * false when they are not loaded yet or the key is missing or empty.
     */
    private static boolean hasPosition(String key) {
        Map<String, String> params = AdParamLoader.getChannelParams(getAppChannel());
        return params != null && !TextUtils.isEmpty(params.get(key));
    }

    public void initAds() {
        // Loads params for the app's channel only; HERMES_AD params are not requested here.
        paramLoader.loadChannelParams(getAppChannel());
    }

    public void refreshAds() {
        initAds();
    }

    public boolean hasInterstitial() {
        return hasPosition("interstitialPosId");
    }

    public boolean hasNative() {
        return hasPosition("nativePosId");
    }

    public boolean hasVideo() {
        return hasPosition("videoPosId");
    }

    public void showBanner(Activity activity, int position, String eventType) {
        AdChannel channel = requestAd(AdType.BANNER, eventType);
        // getChannelParams gives null until the chosen channel's params are loaded, and that null
        // goes on to the network as is.
        network.showBanner(activity, channel, AdParamLoader.getChannelParams(channel), position, eventType);
    }

    public void showNative(Activity activity, ViewGroup viewGroup, String eventType, INativeAdListener listener) {
        AdChannel channel = requestAd(AdType.NATIVE, eventType);
        // Recorded before the network call, so later show and click reports name this request even
        // when showing fails.
        nativeChannel = channel;
        nativeScene = eventType;
        // The listener hears only of a false return, with code -1. With a null listener, the
        // failure goes unreported here.
        if (!network.showNative(activity, channel, AdParamLoader.getChannelParams(channel), viewGroup, eventType) && listener != null) {
            listener.onAdError(-1, "no native ad of " + channel);
        }
    }

    public void showNativeWithLayout(Activity activity, String eventType, boolean isAutoIconClick,
                                     int x, int y, int width, int height, INativeAdListener listener) {
        AdChannel channel = requestAd(AdType.NATIVE, eventType);
        nativeChannel = channel;
        nativeScene = eventType;
        // Works like showNative, except that the network places the ad in the given rectangle
        // through showAt.
        if (!network.showAt(activity, channel, AdParamLoader.getChannelParams(channel), AdType.NATIVE, eventType,
                x, y, width, height) && listener != null) {
            listener.onAdError(-1, "no native ad of " + channel);
        }
    }

    public void showNativeIcon(Activity activity, String eventType, boolean isAutoIconClick,
                               int x, int y, int width, int height, INativeIconAdListener listener) {
        // Leaves nativeChannel and nativeScene as they are, so icon ads are not what
        // onNativeAdShow and onNativeAdClick report.
        AdChannel channel = requestAd(AdType.NATIVE_ICON, eventType);
        if (!network.showAt(activity, channel, AdParamLoader.getChannelParams(channel), AdType.NATIVE_ICON, eventType,
                x, y, width, height) && listener != null) {
            listener.onAdError(-1, "no native icon ad of " + channel);
        }
    }

    public void onNativeAdShow(View view) {
        // Tagged as NATIVE with the stored channel and scene; they are NONE and null if no native
        // request has run yet.
        ChannelCallbackHelper.getInstance().onAdCallback(nativeChannel, AdType.NATIVE, AdCallbackType.SHOW_AD, nativeScene, true);
    }

    public void onNativeAdClick(View view) {
        ChannelCallbackHelper.getInstance().onAdCallback(nativeChannel, AdType.NATIVE, AdCallbackType.CLICK_AD, nativeScene, true);
    }

    public void hideNativeAd() {
        network.close(AdType.NATIVE);
    }

    public void hideNativeIconAd() {
        network.close(AdType.NATIVE_ICON);
    }

    public void showSplash(Activity activity, Class<Activity> targetClass, ViewGroup container, int showTime,
                           ISplashAdListener listener) {
        AdChannel channel = requestAd(AdType.SPLASH, "splash");
        if (!network.showSplash(activity, channel, AdParamLoader.getChannelParams(channel), targetClass, container, showTime)
                && listener != null) {
            listener.onAdFailed("no splash ad of " + channel);
        }
    }

    public void showInterstitial(Activity activity, String eventType) {
        AdChannel channel = requestAd(AdType.INTERSTITIAL, eventType);
        // Interstitials and videos share showFullScreen and differ only in the type passed.
        network.showFullScreen(activity, channel, AdParamLoader.getChannelParams(channel), AdType.INTERSTITIAL, eventType);
    }

    public void showAwardInterstitial(Activity activity, String eventType, boolean isAward) {
        showInterstitial(activity, eventType);
    }

    public void showVideo(Activity activity, String eventType) {
        AdChannel channel = requestAd(AdType.VIDEO, eventType);
        network.showFullScreen(activity, channel, AdParamLoader.getChannelParams(channel), AdType.VIDEO, eventType);
    }

    public void showAwardVideo(Activity activity, String eventType, boolean isAward) {
        showVideo(activity, eventType);
    }

    public void showExitAd(Activity activity, String eventType, IExitAdListener listener) {
        // Unlike the other show methods, this passes no channel params to the network.
        network.showExit(activity, requestAd(AdType.EXIT, eventType), eventType, listener);
    }

    /**
     * @param adType 为null时关闭全部广告
     */
    public void closeAd(AdType adType) {
        network.close(adType);
    }

    public void destroy() {
        network.close(null);
    }
}
