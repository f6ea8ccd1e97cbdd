/*
 * Calls the config, rule and channel param loaders directly against the local ad server and checks
 * what they request, store and log. Each answer arrives on another thread, so the tests await a
 * stored value or a log line while the main looper is idled. Requests are counted from "GET "
 * lines in the log.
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
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.Test;

import java.io.IOException;

/**
 * The loads of config, rule and channel params against the stand-in ad server.
 */
public class LoadTest extends GameTestBase {

    @Test
    public void configLoadTakesTheUrlSettingAndIsUsedAndStored() throws Exception {
        store("ad_rule", "rule.json");
        // server_url points to a path with nothing behind it, so the config can only be found
        // through the load_ad_config setting; a success proves that setting is used.
        activity.settings.put("server_url", serverUrl() + "/nothing");
        activity.settings.put("load_ad_config", serverUrl() + "/yunsdk/client/channel/loadAdConf");
        AdConfigChecker checker = new AdConfigChecker(new AdRuleController());
        // No config is stored yet, so the banner is refused.
        assertFalse(checker.canShowAd(AdType.BANNER, "level1"));
        checker.loadAdConfig();
        await(() -> PluginTools.getFromPref("ad_config") != null);
        assertTrue(checker.canShowAd(AdType.BANNER, "level1"));
        // The stored text is the server's answer and includes its switchin scene entry.
        assertTrue(PluginTools.getFromPref("ad_config").contains("\"sence\":\"switchin\""));
    }

    @Test
    public void ruleLoadSendsTheLocationStoresTheRuleAndOnlyRaisesThePaidAmount() throws Exception {
        AdRuleController rules = new AdRuleController();
        rules.loadAdRule();
        await(() -> AdPrefStore.getString("ad_rule") != null);
        // The rule request carries the location, URL-encoded, in its query string, and is sent
        // once.
        assertEquals(1, count("/yunsdk/client/ads/adsRule?province=%E5%B9%BF%E4%B8%9C&city=%E6%B7%B1%E5%9C%B3&cityCode=440300"));
        assertTrue(rules.updateCanShowAd());
        // The loaded rule sets the paid amount to 300.
        assertEquals(300, PluginTools.getAmount());
        PluginTools.setAmount(500);
        rules.loadAdRule();
        await(() -> count("the recommend ratio is") == 2);
        // The second load is awaited through its second recommend-ratio log line. It leaves the
        // 500 already paid in place, so a load only raises the amount.
        assertEquals(500, PluginTools.getAmount());
    }

    @Test
    public void channelParamsLoadIsStoredAndSeenAtOnceButNeverForHermesOrNone() throws Exception {
        AdParamLoader loader = new AdParamLoader();
        loader.loadChannelParams(AdChannel.HERMES_AD);
        loader.loadChannelParams(AdChannel.NONE);
        loader.loadChannelParams(AdChannel.TT_AD);
        await(() -> AdPrefStore.getString("ad_param_tt") != null);
        assertEquals("945118324", AdParamLoader.getChannelParams(AdChannel.TT_AD).get("nativePosId"));
        // HERMES_AD and NONE send no request, so TT_AD's is the only GET. Its params can be read
        // from getChannelParams as soon as they are stored.
        assertEquals(1, count("GET "));
    }

    @Test
    public void nothingIsAskedOfflineOrWithNeedPackage() {
        activity.settings.put("need_package", "true");
        loadAll();
        activity.settings.remove("need_package");
        setOnline(false);
        // need_package is removed before going offline, so each condition blocks all three loads
        // on its own.
        loadAll();
        assertEquals(0, count("GET "));
    }

    private static void loadAll() {
        new AdConfigChecker(new AdRuleController()).loadAdConfig();
        new AdRuleController().loadAdRule();
        new AdParamLoader().loadChannelParams(AdChannel.TT_AD);
    }

    @Test
    public void failedLoadLeavesWhatWasStored() throws Exception {
        store("ad_config", "demo_app/demo/config.json");
        String stored = PluginTools.getFromPref("ad_config");
        activity.settings.put("app_key", "unknown_app");
        new AdConfigChecker(new AdRuleController()).loadAdConfig();
        new AdParamLoader().loadChannelParams(AdChannel.GDT_AD);
        // An unknown app key makes the server answer 404. The test waits for the four code=404
        // lines these two loads log.
        await(() -> count("code=404") == 4);
        assertEquals(stored, PluginTools.getFromPref("ad_config"));
        // The failed config load keeps the config stored before, and the failed params load stores
        // nothing.
        assertNull(AdPrefStore.getString("ad_param_gdt"));
    }
}
