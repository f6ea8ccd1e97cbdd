/*
 * Checks the decisions of AdRuleController and AdConfigChecker from a rule, config and params
 * placed straight in the store, with no network. The rule helper wraps a JSON object in a "data"
 * field before storing it. usedMinutes backdates the app's create time, so usage-minute thresholds
 * can be crossed without waiting.
 */
package com.zeus.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.config.load.AdConfigChecker;
import com.zeus.sdk.ad.config.load.AdParamLoader;
import com.zeus.sdk.ad.config.load.AdRuleController;
import com.zeus.sdk.ad.manager.AdSource;
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.Test;

import java.io.IOException;

/**
 * The decisions of the rule, the scene config and the channel params, from what the loads store.
 */
public class RulesTest extends GameTestBase {

    private static AdRuleController rule(String rule) {
        AdPrefStore.putString("ad_rule", "{\"data\":" + rule + "}");
        return new AdRuleController();
    }

    private void usedMinutes(int minutes) {
        // The extra second puts the elapsed time just past the threshold: 30 minutes moves the
        // create time 1,801,000 ms back.
        prefs().edit()
                .putLong("app_create_time", System.currentTimeMillis() - minutes * 60000L - 1000).apply();
    }

    @Test
    public void storedRuleDecidesAdsAndSource() throws IOException {
        store("ad_rule", "rule.json");
        AdRuleController rules = new AdRuleController();
        assertTrue(rules.isAdShowable(false));
        assertTrue(rules.updateCanShowAd());
        assertTrue(prefs().getBoolean("can_show_ad", false));
        // With rule.json stored, ads are showable for both arguments, updateCanShowAd writes true
        // to can_show_ad, and the source is PROFITABILITY.
        assertEquals(AdSource.PROFITABILITY, rules.chooseAdSource());
    }

    @Test
    public void noRuleOrNoAdPackageMeansNoAds() {
        AdRuleController rules = new AdRuleController();
        assertFalse(rules.isAdShowable(true));
        // With no rule stored, nothing is showable even with true passed, and the source falls
        // back to PROFITABILITY.
        assertEquals(AdSource.PROFITABILITY, rules.chooseAdSource());
        rules = rule("{\"hasAd\":true}");
        activity.settings.put("include_ad", "false");
        assertFalse(rules.isAdShowable(true));
        assertFalse(rules.updateCanShowAd());
        // include_ad false overrides hasAd true. Reading can_show_ad with a default of true proves
        // that false was written.
        assertFalse(prefs().getBoolean("can_show_ad", true));
    }

    @Test
    public void hasAdOffLetsOnlyTheShowableCheckPassAfterTheUsageMinutes() {
        AdRuleController rules = rule("{\"hasAd\":false,\"timeThreshold\":30}");
        assertFalse(rules.updateCanShowAd());
        assertTrue(rules.isAdShowable(true));
        // With hasAd false, updateCanShowAd stays false. isAdShowable(true) passes at once, while
        // isAdShowable(false) passes only after the 30 usage minutes.
        assertFalse(rules.isAdShowable(false));
        usedMinutes(30);
        assertTrue(rules.isAdShowable(false));
        assertFalse(rules.updateCanShowAd());
    }

    @Test
    public void sdkJudgeAppliesUsageMinutesAndPayThreshold() {
        // Without sdkJudge, the time and pay thresholds don't block.
        assertTrue(rule("{\"hasAd\":true,\"timeThreshold\":30,\"payThreshold\":1}").updateCanShowAd());
        AdRuleController rules = rule("{\"hasAd\":true,\"sdkJudge\":true,\"timeThreshold\":30,\"payThreshold\":1000}");
        // With sdkJudge, the rule refuses ads before 30 minutes of use.
        assertFalse(rules.updateCanShowAd());
        assertTrue(rules.isAdShowable(true));
        usedMinutes(30);
        assertTrue(rules.updateCanShowAd());
        PluginTools.setAmount(1000);
        // A paid amount equal to payThreshold, 1000 of 1000, blocks ads; 999 lets them through.
        // isAdShowable(false) passes either way.
        assertFalse(rules.updateCanShowAd());
        assertTrue(rules.isAdShowable(false));
        PluginTools.setAmount(999);
        assertTrue(rules.updateCanShowAd());
        // userPay in the rule counts as paid too: 1000 against a threshold of 1000 blocks, while a
        // threshold of 0 lets even 5000 through.
        assertFalse(rule("{\"hasAd\":true,\"sdkJudge\":true,\"userPay\":1000,\"payThreshold\":1000}").updateCanShowAd());
        assertTrue(rule("{\"hasAd\":true,\"sdkJudge\":true,\"userPay\":5000,\"payThreshold\":0}").updateCanShowAd());
    }

    @Test
    public void sourceFollowsOpenFlagsAndRecommendRatio() {
        AdRuleController always = rule("{\"recommendRatio\":100}");
        // A recommendRatio of 100 picks the house source. channelOnly then forces PROFITABILITY,
        // and hermesOnly set after it takes precedence again.
        assertEquals(AdSource.NON_PROFITABILITY, always.chooseAdSource());
        always.setChannelOnly(true);
        assertEquals(AdSource.PROFITABILITY, always.chooseAdSource());
        always.setHermesOnly(true);
        assertEquals(AdSource.NON_PROFITABILITY, always.chooseAdSource());
        AdRuleController never = rule("{\"recommendRatio\":0}");
        // A ratio of 0 picks PROFITABILITY unless hermesOnly is set.
        assertEquals(AdSource.PROFITABILITY, never.chooseAdSource());
        never.setHermesOnly(true);
        assertEquals(AdSource.NON_PROFITABILITY, never.chooseAdSource());
        activity.settings.put("open", "false");
        // With open false, both controllers give PROFITABILITY whatever their flags.
        assertEquals(AdSource.PROFITABILITY, never.chooseAdSource());
        assertEquals(AdSource.PROFITABILITY, always.chooseAdSource());
    }

    @Test
    public void sceneRatiosDecidePerAdType() throws IOException {
        store("ad_config", "demo_app/demo/config.json");
        store("ad_rule", "rule.json");
        AdConfigChecker checker = new AdConfigChecker(new AdRuleController());
        assertTrue(checker.canShowAd(AdType.INTERSTITIAL, "switchin"));
        // Scene ratios decide per ad type: switchin shows an interstitial, menu doesn't, and
        // neither switchin nor an empty scene shows a banner.
        assertFalse(checker.canShowAd(AdType.INTERSTITIAL, "menu"));
        assertFalse(checker.canShowAd(AdType.BANNER, "switchin"));
        assertFalse(checker.canShowAd(AdType.BANNER, ""));
        assertTrue(checker.canShowAd(AdType.NATIVE_ICON, "level1"));
        assertFalse(checker.canShowAd(AdType.EXIT, "exit"));
        assertTrue(checker.canShowInterstitialOrVideo(AdType.VIDEO, "level1"));
        assertFalse(checker.canShowInterstitialOrVideo(AdType.INTERSTITIAL, "menu"));
        // canShowInterstitialOrVideo refuses BANNER even at level1, a scene where other types
        // show.
        assertFalse(checker.canShowInterstitialOrVideo(AdType.BANNER, "level1"));
    }

    @Test
    public void splashPassesTheShowableCheckWhereGeneralAdsAreBlocked() throws IOException {
        store("ad_config", "demo_app/demo/config.json");
        AdConfigChecker checker = new AdConfigChecker(rule("{\"hasAd\":false}"));
        // Splash passes under hasAd false, where the banner is blocked.
        assertTrue(checker.canShowAd(AdType.SPLASH, "splash"));
        assertFalse(checker.canShowAd(AdType.BANNER, "level1"));
    }

    @Test
    public void channelParamsAreReadFromTheStoreOnceAndCached() throws IOException {
        store("ad_param_none", "demo_app/demo/param_tt.json");
        // Params stored under ad_param_none are not read for NONE, and VIVO_AD has nothing stored,
        // so both give null.
        assertNull(AdParamLoader.getChannelParams(AdChannel.NONE));
        assertNull(AdParamLoader.getChannelParams(AdChannel.VIVO_AD));
        store("ad_param_oppo", "demo_app/demo/param_tt.json");
        assertEquals("945118321", AdParamLoader.getChannelParams(AdChannel.OPPO_AD).get("bannerPosId"));
        AdPrefStore.putString("ad_param_oppo", "{\"data\":{\"bannerId\":\"changed\"}}");
        // After the first read, the changed store value is not seen, so the params were cached on
        // that read.
        assertEquals("945118321", AdParamLoader.getChannelParams(AdChannel.OPPO_AD).get("bannerPosId"));
    }
}
