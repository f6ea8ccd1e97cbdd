/*
 * Provides per-channel ad parameters, such as the app id and placement ids, as a string map.
 * loadChannelParams requests them from the server for one channel, and AdParamCallback handles the
 * reply. On success it saves the JSON under "ad_param_" plus the channel value and puts the built
 * map into a static cache. getChannelParams reads that cache first. On a miss it parses the saved
 * JSON and caches the result, so parameters from an earlier run are available before any new load.
 */
package com.zeus.sdk.ad.config.load;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.module.AdParam;
import com.zeus.sdk.ad.net.AdRequester;
import com.zeus.sdk.ad.net.AdRuleCallback;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AdParamLoader {

    private static final String TAG = AdParamLoader.class.getName();

    /**
     * Static, so it is shared across all loader instances. Entries are added or overwritten, never
     * removed, and a later successful load replaces a channel's map.
     */
    private static Map<AdChannel, Map<String, String>> channelParamCache = new HashMap<>(2);

    /**
     * 获取广告参数
     */
    public static Map<String, String> getChannelParams(AdChannel channel) {
        Map<String, String> params = null;
        // A null or NONE channel always yields null.
        if(channel != null&& channel != AdChannel.NONE) {
            if (channelParamCache != null) {
                params = channelParamCache.get(channel);
            }
            // If nothing is stored, null is returned and nothing is cached, so the next call reads
            // the preference again.
            if (params == null) {
                String storeStr = AdPrefStore.getString("ad_param_" + channel.getValue());
                if (!TextUtils.isEmpty(storeStr)) {
                    AdParam param = JSON.parseObject(storeStr, AdParam.class);
                    if (param != null) {
                        params = buildParamMap(param);
                    }
                }
                if (channelParamCache != null && params != null) {
                    channelParamCache.put(channel, params);
                }
            }
        }
        return params;
    }

    /**
     * Keys are fixed names expected by consumers. A value is null when the corresponding field is
     * absent, and the method returns null when the response has no data.
     */
    private static Map<String, String> buildParamMap(AdParam param) {
        if (param == null || param.getData() == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("adAppId", param.getData().getCpAppId());
        params.put("splashPosId", param.getData().getSplashId());
        params.put("splashAdTitle",param.getData().getSplashTitle());
        params.put("splashAdDesc",param.getData().getSplashDesc());
        params.put("bannerPosId", param.getData().getBannerId());
        params.put("interstitialPosId", param.getData().getInterstitialId());
        params.put("videoPosId", param.getData().getVideoId());
        params.put("nativePosId", param.getData().getNativeId());
        return params;
    }


    /**
     * 根据渠道拉取广告参数
     */
    public void loadChannelParams(AdChannel channel) {
        if (PluginTools.isNeedPackage() || !PluginTools.isNetworkAvailable()) {
            return;
        }
        // HERMES_AD is never fetched, so getChannelParams for it only returns what may already be
        // stored.
        if (channel == null || channel == AdChannel.NONE || channel == AdChannel.HERMES_AD) {
            return;
        }
        LogUtils.d(TAG, "load " + PluginTools.getChannel() + " channel's " + channel + " ad params");
        String url = InnerTools.getUrl("load_ad_param");
        // The URL is built like the ad-config one, with adChannel added so the server returns
        // parameters for this ad network only.
        AdRequester.requestAdParam((TextUtils.isEmpty(url) ? PluginTools.fixUrl("/yunsdk/admgmt/client/channel/loadAdParam") : url) + "?appKey="
                + PluginTools.getAresAppKey() + "&channel=" + PluginTools.getChannel() + "&adChannel=" + channel.getValue(), new AdParamCallback(channel));
    }


    /**
     * Each request gets its own callback holding the channel, so the reply is stored under the
     * matching key even when several channels load at once.
     */
    class AdParamCallback implements AdRuleCallback<AdParam> {

        private AdChannel channel;

        private AdParamCallback(AdChannel channel) {
            this.channel = channel;
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e(TAG, "load ad params failed,code=" + code + ", msg=" + msg);
            AdDebugLog.logError("load ad params failed,code=" + code + ", msg=" + msg);
        }

        @Override
        public void onSuccess(AdParam param) {
            // A reply without data is ignored, keeping the previous stored and cached parameters.
            if (param != null && param.getData() != null) {
                String jsonString = JSON.toJSON(param).toString();
                LogUtils.d(TAG, "load ad params success:" + param.toString());
                AdDebugLog.log("load ad params success:" + param.toString());
                // Persisting first means the preference and cache hold the same data, and the
                // cache can be rebuilt from the preference after a restart.
                AdPrefStore.putString("ad_param_" + channel.getValue(), jsonString);
                Map<String, String> params = buildParamMap(param);
                if (channelParamCache != null && params != null) {
                    channelParamCache.put(channel, params);
                }
            }
        }
    }


}
