/*
 * Decides whether an ad may be shown for an ad type and scene, using a server config that lists
 * scenes with a ratio per ad type. loadAdConfig fetches that config and, on success, stores it in
 * the config field and as JSON in preferences under "ad_config". Both check methods first need the
 * rule controller to allow ads, then lazily parse the stored JSON if the field is still null.
 * canShowAd treats the scene's ratio as a percentage chance and draws from the shared Random.
 * canShowInterstitialOrVideo only needs a positive ratio for an interstitial or video scene.
 */
package com.zeus.sdk.ad.config.load;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.net.AdRequester;
import com.zeus.sdk.ad.net.AdRuleCallback;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;
import java.util.Random;

public class AdConfigChecker {

    private static final String TAG = AdConfigChecker.class.getName();

    private AdRuleController ruleController;

    /**
     * Source of the 0–99 draws in canShowAd; resetRandom replaces it.
     */
    private Random random;

    /**
     * Null until loadAdConfig succeeds or a check method parses the stored preference. Once set,
     * only a later successful load replaces it, so the preference is not reread.
     */
    private AdConfig config;

    public AdConfigChecker(AdRuleController ruleController) {
        this.ruleController = ruleController;
        resetRandom();
    }

    /**
     * 重置Random
     */
    public void resetRandom() {
        random = new Random();
    }

    /**
     * 根据广告类型判断是否能弹出广告
     */
    public boolean canShowAd(AdType adType, String adEvent) {
        boolean canShow = false;
        // SPLASH is gated by isAdShowable(true) and every other type by updateCanShowAd(). If the
        // controller is null or refuses, the method returns false without logging a reason.
        if (ruleController != null && (adType == AdType.SPLASH ? ruleController.isAdShowable(true) : ruleController.updateCanShowAd())) {
            String reason = null;
            if (adType == null) {
                reason = "can't show ad, ad type is null.";
            } else if (TextUtils.isEmpty(adEvent)) {
                reason = "can't show ad, ad event is null.";
            } else {
                // Lazy fallback lets checks work before the network load finishes, using the
                // config saved by an earlier successful load.
                if (config == null) {
                    String configString = PluginTools.getFromPref("ad_config");
                    if (!TextUtils.isEmpty(configString)) {
                        config = JSON.parseObject(configString, AdConfig.class);
                    }
                }
                if (config == null) {
                    LogUtils.d(TAG, "ad config is null");
                    reason = "can't show ad, ad config is null.";
                } else {
                    if (config.getData() != null) {
                        // This local shadows the field, which is why the field is reached through
                        // this.config.
                        AdConfig.Config config = this.config.getData();
                        LogUtils.d(TAG, "ad config:" + config);
                        List<AdConfig.Config.EventType> events = null;
                        // Types without a list here, such as EXIT, leave events null and are
                        // reported as not configured.
                        switch (adType) {
                            case SPLASH:
                                events = config.getSplash();
                                break;
                            case INTERSTITIAL:
                                events = config.getInterstitial();
                                break;
                            case VIDEO:
                                events = config.getVideo();
                                break;
                            case BANNER:
                                events = config.getBanner();
                                break;
                            case NATIVE_ICON:
                            case NATIVE:
                                events = config.getStream();
                                break;
                            default:
                                break;
                        }
                        int ratio = 0;
                        boolean inConfig = false;
                        if (events != null && events.size() > 0) {
                            for (AdConfig.Config.EventType event : events) {
                                // The first entry with a matching scene decides the result; later
                                // duplicates of the same scene are ignored.
                                if (adEvent.equals(event.getSence())) {
                                    inConfig = true;
                                    ratio = event.getRatio();
                                    // nextInt(100) returns 0–99, so a ratio of 30 shows when the
                                    // draw is below 30, about 30% of calls. A ratio of 0 never
                                    // shows, and 100 or more always shows.
                                    if (random.nextInt(100) < ratio) {
                                        canShow = true;
                                    }
                                    break;
                                }
                            }
                        }
                        // The two logs separate a scene missing from the config from a configured
                        // scene that lost the random draw; the result is false in both cases.
                        if (!inConfig) {
                            LogUtils.e(TAG, "未配置类型:广告类型=" + adType + ",场景=" + adEvent);
                            AdDebugLog.log("can't show ad, not configured in server: AdType=" + adType + ",AdEvent=" + adEvent);
                        }
                        if (inConfig && !canShow) {
                            LogUtils.e(TAG, "不可展示:广告类型=" + adType + ",场景=" + adEvent);
                            AdDebugLog.log("can't show ad, displayed probability is:" + ratio + ",AdType=" + adType + ",AdEvent=" + adEvent);
                        }
                    } else {
                        LogUtils.d(TAG, "no ad config");
                        reason = "can't show ad, ad config is null.";
                    }
                }
            }
            // Only early failures set reason; the config-lookup paths above log their own
            // messages.
            if (reason != null) {
                AdDebugLog.log(reason);
            }
        }
        return canShow;
    }

    /**
     * 从服务器拉取渠道广告配置
     */
    public void loadAdConfig() {
        // When a package is needed or there is no network, nothing is fetched and any existing
        // config stays in use.
        if (PluginTools.isNeedPackage() || !PluginTools.isNetworkAvailable()) {
            return;
        }
        LogUtils.d(TAG, "load " + PluginTools.getChannel() + " channel ad config");
        String url = InnerTools.getUrl("load_ad_config");
        // The base URL comes from the "load_ad_config" entry when present, otherwise from the
        // fixed path; appKey and channel are then appended as query parameters.
        AdRequester.requestAdConfig((TextUtils.isEmpty(url) ? PluginTools.fixUrl("/yunsdk/client/channel/loadAdConf") : url) + "?appKey="
                + PluginTools.getAresAppKey() + "&channel=" + PluginTools.getChannel(), new AdRuleCallback<AdConfig>() {
            @Override
            public void onSuccess(AdConfig adConfig) {
                // Assigning the field makes later checks use the new config without reparsing, and
                // the saved JSON serves as the fallback on the next start.
                AdConfigChecker.this.config = adConfig;
                String jsonString = JSON.toJSON(adConfig).toString();
                LogUtils.d(TAG, "load ad config success:" + jsonString);
                AdDebugLog.log("load ad config success:" + jsonString);
                PluginTools.saveToPref("ad_config", jsonString);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e(TAG, "load ad config failed,code=" + code + ", msg=" + msg);
                AdDebugLog.logError("load ad config failed, code=" + code + ", msg=" + msg);
            }
        });
    }

    /**
     * 是否可展示插屏或全屏视频
     */
    public boolean canShowInterstitialOrVideo (AdType adType, String adEvent) {
        boolean canShow = false;
        // Unlike canShowAd, every type is gated by isAdShowable(true) and there is no random draw,
        // so a scene with ratio 1 passes on every call.
        if (ruleController != null && ruleController.isAdShowable(true)) {
            String reason = null;
            if (adType == null) {
                reason = "can't show ad, ad type is null.";
            } else if (TextUtils.isEmpty(adEvent)) {
                reason = "can't show ad, ad event is null.";
            } else {
                if (config == null) {
                    String configString = PluginTools.getFromPref("ad_config");
                    if (!TextUtils.isEmpty(configString)) {
                        config = JSON.parseObject(configString, AdConfig.class);
                    }
                }
                if (config == null) {
                    LogUtils.d(TAG, "ad config is null");
                    reason = "can't show ad, ad config is null.";
                } else {
                    if (config.getData() != null) {
                        AdConfig.Config config = this.config.getData();
                        List<AdConfig.Config.EventType> events = null;
                        // Only INTERSTITIAL and VIDEO are looked up; any other type returns false
                        // and is logged as not configured.
                        switch (adType) {
                            case INTERSTITIAL:
                                events = config.getInterstitial();
                                break;
                            case VIDEO:
                                events = config.getVideo();
                                break;
                            default:
                                break;
                        }
                        if (events != null && events.size() > 0) {
                            for (AdConfig.Config.EventType event : events) {
                                // A matching scene with ratio 0 does not end the search, so a
                                // later entry for the same scene with a positive ratio can still
                                // allow it.
                                if (adEvent.equals(event.getSence()) && event.getRatio() > 0) {
                                    canShow = true;
                                    break;
                                }
                            }
                        }
                        // The same message is logged whether the scene is missing or only has
                        // non-positive ratios.
                        if (!canShow) {
                            LogUtils.e(TAG, "未配置类型:广告类型=" + adType + ",场景=" + adEvent);
                            AdDebugLog.log("can't show ad, not configured in server: AdType=" + adType + ",AdEvent=" + adEvent);
                        }
                    } else {
                        LogUtils.d(TAG, "no ad config");
                        reason = "can't show ad, ad config is null.";
                    }
                }
            }
            if (reason != null) {
                AdDebugLog.log(reason);
            }
        }
        return canShow;
    }

}
