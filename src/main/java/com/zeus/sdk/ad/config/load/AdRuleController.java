/*
 * Decides whether ads may be shown and which ad source to use, based on a rule fetched from the
 * server. loadAdRule builds a location-tagged request URL and, on success, stores the parsed rule
 * both in the adRule field and as JSON under "ad_rule" in AdPrefStore. checkAdAllowed and
 * chooseAdSource reload that stored JSON when the field is still null, so they can work before a
 * fresh load completes. isAdShowable and updateCanShowAd combine the package's ad flag with
 * checkAdAllowed, and updateCanShowAd also saves its result as "can_show_ad". chooseAdSource
 * checks the flags set through setChannelOnly and setHermesOnly before it makes a random draw
 * against the rule's recommend ratio.
 */
package com.zeus.sdk.ad.config.load;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.ad.manager.AdSource;
import com.zeus.sdk.ad.module.AdRule;
import com.zeus.sdk.ad.net.AdRequester;
import com.zeus.sdk.ad.net.AdRuleCallback;
import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.PrefsHelper;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;

import java.net.URLEncoder;
import java.util.Random;

/**
 * 广告投放规则
 */
public class AdRuleController {

    private static final String TAG = AdRuleController.class.getName();

    /**
     * Cached rule, null until loadAdRule succeeds or a lazy reload from the "ad_rule" preference
     * finds saved JSON.
     */
    private AdRule adRule;
    /**
     * Forces a source in chooseAdSource only when exactly one of channelOnly and hermesOnly is
     * true; when both are true or both are false, the rule-based draw decides.
     */
    private boolean channelOnly = false;
    private boolean hermesOnly = false;

    /**
     * 是否允许显示广告，这里是查看广告开关规则即可，不包括任何抽量相关的
     *
     * @param isWhiteUser 为true时跳过时长和付费检查
     * @param isNeedPay   为true时跳过付费额度检查
     * @return 是否允许
     */
    private boolean checkAdAllowed(boolean isWhiteUser, boolean isNeedPay) {
        // Lazy reload: if nothing is saved under "ad_rule", adRule stays null and the next check
        // denies.
        if (adRule == null) {
            String strRule = AdPrefStore.getString("ad_rule");
            if (!TextUtils.isEmpty(strRule)) {
                adRule = JSON.parseObject(strRule, AdRule.class);
            }
        }
        if (adRule == null) {
            LogUtils.e(TAG, "ad rule is null.");
            AdDebugLog.logError("can't show ad, ad rule is null.");
            return false;
        }
        AdRule.Rule rule = adRule.getData();
        if (rule == null) {
            LogUtils.e(TAG, "rule is null.");
            AdDebugLog.log("can't show ad, ad rule is null.");
            return false;
        }
        LogUtils.d(TAG, "rule=" + rule.toString());
        String message;
        // hasAd with sdkJudge applies the time gate and then the payment gate, and hasAd without
        // sdkJudge allows at once. When hasAd is off, the outcome depends only on the flags and
        // usage time.
        if (rule.isHasAd()) {
            if (rule.isSdkJudge()) {
                if (isWhiteUser) {
                    return true;
                }
                // Time gate, for example: a threshold of 30 with 12 minutes of use denies and
                // records the message.
                long duration = getUsageMinutes();
                int requestDuration = rule.getTimeThreshold();
                if (duration < requestDuration) {
                    LogUtils.d(TAG, "requested the duration are " + requestDuration +
                            " minutes of use, but now the duration are " + duration + " minutes of use.");
                    message = "requested the duration are " + requestDuration +
                            " minutes of use, but now the duration are " + duration + " minutes of use.";
                } else {
                    // isAdShowable always passes isNeedPay as true, so this payment gate only
                    // applies to updateCanShowAd.
                    if (isNeedPay) {
                        return true;
                    }
                    // The server's userPay acts as a floor for the local amount. Amounts are
                    // logged divided by 100, so payThreshold 600 with amount 650 logs as 6.0 and
                    // 6.5 and denies.
                    int amount = PluginTools.getAmount();
                    if (amount < rule.getUserPay()) {
                        amount = rule.getUserPay();
                    }
                    LogUtils.d(TAG, "amount=" + amount);
                    int payThreshold = rule.getPayThreshold();
                    // A payThreshold of 0 turns the payment limit off entirely.
                    if (payThreshold == 0 || amount < payThreshold) {
                        return true;
                    } else {
                        LogUtils.d(TAG, "when the total payment reaches " + payThreshold / 100f +
                                ", no ads will be displayed. now the total payment are " + amount / 100f);
                        message = "when the total payment reaches " + payThreshold / 100f +
                                ", no ads will be displayed. now the total payment are " + amount / 100f;
                    }
                }
            } else {
                return true;
            }
        } else {
            // With hasAd off, a white user with isNeedPay passes. Without isNeedPay the call
            // always denies, and otherwise only the usage-time threshold decides.
            if (isWhiteUser && isNeedPay) {
                return true;
            }
            if (!isNeedPay) {
                message = "can't show general ad,the total amount of payment exceeds the limit.";
            } else {
                long duration = getUsageMinutes();
                int requestDuration = rule.getTimeThreshold();
                return duration >= requestDuration;
            }
        }
        // Only denial paths that set a message reach here.
        AdDebugLog.log(message);
        return false;
    }

    /**
     * 获取从记录的启动时间至今的使用时长
     *
     * @return 使用时长（分钟）
     */
    private long getUsageMinutes() {
        // Integer division truncates, so 150000 ms gives 2 minutes. A missing (non-positive)
        // create time yields 0, which fails any positive time threshold.
        long appCreateTime = AdPrefStore.getAppCreateTime();
        long duration = 0;
        if (appCreateTime > 0) {
            duration = (System.currentTimeMillis() - appCreateTime) / 1000 / 60;
        }
        LogUtils.d(TAG, "duration=" + duration);
        return duration;
    }

    /**
     * 从服务端加载广告规则
     */
    public void loadAdRule() {
        // When skipped, for a package flag or no network, any earlier rule stays in use.
        if (PluginTools.isNeedPackage()) {
            return;
        }
        if (!PluginTools.isNetworkAvailable()) {
            return;
        }
        String province = "";
        String city = "";
        String cityCode = "";
        // Location is JSON with "province", "city" and "code". Missing or empty fields leave empty
        // strings in the query.
        String strLocation = PluginTools.getLocation();
        if (!TextUtils.isEmpty(strLocation)) {
            JSONObject location = JSON.parseObject(strLocation);
            if (location != null) {
                String strProvince = location.getString("province");
                if (!TextUtils.isEmpty(strProvince)) {
                    province = strProvince;
                }
                String strCity = location.getString("city");
                if (!TextUtils.isEmpty(strCity)) {
                    city = strCity;
                }
                String strCityCode = location.getString("code");
                if (!TextUtils.isEmpty(strCityCode)) {
                    cityCode = strCityCode;
                }
            }
        }
        // A configured "load_ad_rule" URL overrides the default path passed through fixUrl.
        String adApi = InnerTools.getUrl("load_ad_rule");
        StringBuilder builder = new StringBuilder();
        builder.append(TextUtils.isEmpty(adApi) ? PluginTools.fixUrl("/yunsdk/client/ads/adsRule") : adApi);
        builder.append("?province=");
        // Province and city are URL-encoded, while cityCode is appended as it is.
        builder.append(URLEncoder.encode(province));
        builder.append("&city=");
        builder.append(URLEncoder.encode(city));
        builder.append("&cityCode=");
        builder.append(cityCode);
        String url = builder.toString();
        LogUtils.d(TAG, "cityCode:" + cityCode);
        AdRequester.request(url, new AdRuleCallback<AdRule>() {
            @Override
            public void onFailure(int code, String error) {
                // A failed request leaves both the field and the saved rule unchanged.
                LogUtils.e(TAG, "load ad rule failed,code=" + code + ", msg=" + error);
                AdDebugLog.logError("load ad rule failed,code=" + code + ", msg=" + error);
            }

            @Override
            public void onSuccess(AdRule result) {
                // Replacing both the field and the preference makes later lazy reloads see this
                // rule as well.
                adRule = result;
                String json = JSON.toJSON(result).toString();
                LogUtils.d(TAG, "load ad rule success:" + result.toString());
                AdDebugLog.log("load ad rule success:" + result.toString());
                AdPrefStore.putString("ad_rule", json);
                // Raises the local amount to the server's userPay when that is larger, which
                // matches the floor used in checkAdAllowed.
                if (result.getData() != null && result.getData().getUserPay() > PluginTools.getAmount()) {
                    PluginTools.setAmount(result.getData().getUserPay());
                }
                if (result.getData() != null) {
                    AdDebugLog.log("load ad rule success:" + result.getData().toString());
                    AdDebugLog.log("the limit is " + result.getData().getPayThreshold() / 100f + " of payment.");
                    AdDebugLog.log("the limit is " + result.getData().getTimeThreshold() + " of playtime.");
                    AdDebugLog.log("the recommend ratio is " + result.getData().getRecommendRatio() + ".");
                }
            }
        });
    }

    /**
     * 是否允许显示广告，只对服务规则进行控制判断，不包括任何抽量相关的。
     *
     * @param isWhiteUser 为true时跳过时长和付费检查
     * @return 是否允许
     */
    public boolean isAdShowable(boolean isWhiteUser) {
        // Both calls run regardless of the package flag, so the rule check logs even when the
        // package excludes ads.
        boolean adPackage = PluginTools.isIncludeAd();
        LogUtils.d(TAG, "isIncludeAd:" + adPackage);
        boolean ruleAllows = checkAdAllowed(isWhiteUser, true);
        LogUtils.d(TAG, "adRule:" + ruleAllows);
        return adPackage && ruleAllows;
    }

    /**
     * 设置是否只走渠道广告
     *
     * @param channelOnly 是否只走渠道广告
     */
    public void setChannelOnly(boolean channelOnly) {
        this.channelOnly = channelOnly;
    }

    /**
     * 设置是否只走Hermes广告
     *
     * @param hermesOnly 是否只走Hermes广告
     */
    public void setHermesOnly(boolean hermesOnly) {
        this.hermesOnly = hermesOnly;
    }

    /**
     * 更新是否允许显示广告标记。
     *
     * @return 是否允许
     */
    public boolean updateCanShowAd() {
        boolean adPackage = PluginTools.isIncludeAd();
        // Short-circuit: checkAdAllowed runs only when the package includes ads. Passing false,
        // false applies both the time and payment gates, and when hasAd is off this always denies.
        boolean canShowAd = adPackage && checkAdAllowed(false, false);
        PrefsHelper.putBoolean(PluginTools.getApplication(), "can_show_ad", canShowAd);
        return canShowAd;
    }

    /**
     * 判断要显示的广告源
     *
     * @return 广告源
     */
    public AdSource chooseAdSource() {
        // 优先判断是否屏蔽Hermes广告
        if (!PluginTools.isOpen()) {
            // When isOpen is false, the channel source is returned before any flag or rule is
            // considered.
            AdDebugLog.log("select channel ad.");
            return AdSource.PROFITABILITY;
        }

        // 优先判断是否只显示渠道广告
        if (channelOnly && !hermesOnly) {
            // Only channelOnly set: always the channel source.
            AdDebugLog.log("select channel ad.");
            return AdSource.PROFITABILITY;
        }

        // 优先判断是否只显示Hermes广告
        if (!channelOnly && hermesOnly) {
            // Only hermesOnly set: always the Hermes source.
            AdDebugLog.log("select hermes ad.");
            return AdSource.NON_PROFITABILITY;
        }

        // 取本地缓存规则
        if (adRule == null) {
            // Same lazy reload as in checkAdAllowed.
            String strRule = AdPrefStore.getString("ad_rule");
            if (!TextUtils.isEmpty(strRule)) {
                adRule = JSON.parseObject(strRule, AdRule.class);
            }
        }

        // 如果还取不到，显示渠道广告
        if (adRule == null) {
            // Without any rule, the default is the channel source.
            AdDebugLog.log("select channel ad.");
            return AdSource.PROFITABILITY;
        }

        // 正常流程
        AdRule.Rule rule = adRule.getData();
        if (rule == null) {
            AdDebugLog.log("select channel ad.");
            return AdSource.PROFITABILITY;
        }

        // nextInt(100) + 1 gives a value from 1 to 100. With a ratio of 30, values 1 to 30 (30%)
        // choose Hermes. A ratio of 0 or less never chooses it, and 100 or more always does.
        int random = new Random().nextInt(100) + 1;
        if (random <= rule.getRecommendRatio()) {
            AdDebugLog.log("select hermes ad.");
            // Each draw records an analytics event naming the source it picked.
            AresAnalyticsAgent.onEvent("probability_hermes_ad");
            return AdSource.NON_PROFITABILITY;
        } else {
            AdDebugLog.log("select channel ad.");
            AresAnalyticsAgent.onEvent("probability_channel_ad");
            return AdSource.PROFITABILITY;
        }
    }
}
