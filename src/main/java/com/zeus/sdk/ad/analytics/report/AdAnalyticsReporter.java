/*
 * Turns ad request, show and click callbacks into analytics events. The constructor registers an
 * anonymous AdInnerCallback with the ChannelCallbackHelper singleton. That callback sends each
 * matching callback to buildAndReportEvent, which derives three things from the channel, callback
 * type, ad type and scene: an event name, an action key and a parameter string. These are passed
 * to AresAnalyticsAgent.onEventValue with a value of 1. Other callback types, and channels that
 * are null or NONE, produce no event.
 */
package com.zeus.sdk.ad.analytics.report;

import android.text.TextUtils;

import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.AdInnerCallback;
import com.zeus.sdk.ad.plugin.AdPlugin;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AdAnalyticsReporter {
    private static final String TAG = AdAnalyticsReporter.class.getName();
    private AdPlugin plugin;

    /**
     * Receives every callback that ChannelCallbackHelper forwards once the constructor has
     * registered it; only the three listed callback types lead to a report.
     */
    private AdInnerCallback callbackListener = new AdInnerCallback() {
        @Override
        public void onAdCallback(AdChannel channel, AdType type, AdCallbackType callbackType, String scene, boolean plugin) {
            switch (callbackType) {
                case REQUEST_AD:
                case SHOW_AD:
                case CLICK_AD:
                    // Filtering out null here matters because the channel switches in
                    // buildAndReportEvent would throw NullPointerException on a null enum.
                    if (channel != null && channel != AdChannel.NONE) {
                        buildAndReportEvent(channel, callbackType, type, scene);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 拼装数据并上报统计事件
         */
        private void buildAndReportEvent(AdChannel channel, AdCallbackType callbackType, AdType adType, String scene) {
            String event = null;
            StringBuilder action = new StringBuilder();
            // Because the caller only passes the three handled types, action is always one of
            // Request, Show or Click when reached from onAdCallback.
            switch (callbackType) {
                case REQUEST_AD:
                    action.append("Request");
                    break;
                case SHOW_AD:
                    action.append("Show");
                    break;
                case CLICK_AD:
                    action.append("Click");
                    break;
                default:
                    break;
            }
            StringBuilder parameter = new StringBuilder();
            // channels not listed here are not reported
            switch (channel) {
                // HERMES_AD gets its own event name but no prefix in the next switch, so its
                // parameter starts directly with the ad type, for example "Video_menu".
                case HERMES_AD:
                    event = "Self_Ad_Analytics";
                    break;
                case TT_AD:
                case GDT_AD:
                case XIAOMI_AD:
                case OPPO_AD:
                case VIVO_AD:
                case M4399_AD:
                case SHENQI_AD:
                    event = "Channel_Ad_Analytics";
                    break;
                default:
                    break;
            }
            switch (channel) {
                case TT_AD:
                    parameter.append("TT_");
                    break;
                case GDT_AD:
                    parameter.append("GDT_");
                    break;
                case XIAOMI_AD:
                    parameter.append("MI_");
                    break;
                case OPPO_AD:
                    parameter.append("OPPO_");
                    break;
                case VIVO_AD:
                    parameter.append("VIVO_");
                    break;
                case M4399_AD:
                    parameter.append("M4399_");
                    break;
                case SHENQI_AD:
                    parameter.append("SHENQI_");
                    break;
                default:
                    break;
            }
            // A null adType would throw here; NATIVE_ICON and NATIVE share the "Native" label, and
            // unlisted types add nothing before the underscore.
            switch (adType) {
                case VIDEO:
                    parameter.append("Video");
                    break;
                case SPLASH:
                    parameter.append("Splash");
                    break;
                case INTERSTITIAL:
                    parameter.append("Interstitial");
                    break;
                case BANNER:
                    parameter.append("Banner");
                    break;
                case NATIVE_ICON:
                case NATIVE:
                    parameter.append("Native");
                    break;
                case EXIT:
                    parameter.append("Exit");
                    break;
                default:
                    break;
            }
            // For example, TT_AD, VIDEO and scene "level_end" give "TT_Video_level_end", and a
            // null scene gives "TT_Video_"; the underscore is always appended, so parameter is
            // never empty.
            parameter.append("_").append(scene == null ? "" : scene);
            // In practice this drops channels that the event switch does not list, since their
            // event stays null.
            if (TextUtils.isEmpty(event) || TextUtils.isEmpty(action.toString()) || TextUtils.isEmpty(parameter.toString())) {
                return;
            }
            // The event carries a single entry keyed by action, for example {"Show":
            // "GDT_Banner_main"}.
            Map<String, String> map = new HashMap<>(1);
            map.put(action.toString(), parameter.toString());
            LogUtils.d(TAG, "ad analytics:" + event + "," + action + "," + parameter);
            AdDebugLog.log("ad analytics:" + event + "," + action + "," + parameter);
            AresAnalyticsAgent.onEventValue(event, map, 1);
        }

    };

    public AdAnalyticsReporter(AdPlugin plugin) {
        this.plugin = plugin;
        // Reporting begins as soon as an instance is constructed, because the listener is
        // registered here.
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener(callbackListener);
    }


}
