/*
 * Runs the whole module the way the game's lifecycle, broadcasts, platform events and payments
 * drive it. Time is advanced on Robolectric's main looper, so delays can be checked to the
 * millisecond. The helpers send the game back to the foreground, count switchin interstitial
 * shows, look up registered receivers by class name and fake a connectivity change. Most tests
 * store the config, rule and params themselves; the init test leaves the store empty and waits for
 * the module to load them from the server.
 */
package com.zeus.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.zeus.sdk.ActivityCallbackAdapter;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.AdPrefStore;
import com.zeus.sdk.base.AresPlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The module as the game starts it with AresAdSdk.getInstance().init() through the host.
 */
public class AresAdSdkTest extends GameTestBase {

    private void returnToGame() {
        // A full pause, stop, restart, resume cycle, as when the player leaves and comes back; the
        // 1000 ms idle covers the one-second switchin delay measured in another test.
        game.pause().stop().restart().resume();
        idle(1000);
    }

    private static int switchInShown() {
        // The count is cumulative over the test's log, so callers compare it against a running
        // total.
        return count("{Show=TT_Interstitial_switchin}");
    }

    private boolean registered(String receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            // Matches on the end of the class name, so any receiver whose class name ends with the
            // text counts.
            if (wrapper.getBroadcastReceiver().getClass().getName().endsWith(receiver)) {
                return true;
            }
        }
        return false;
    }

    private void connectivityChange(boolean online) {
        setOnline(online);
        // The state is set before the broadcast, so whatever reacts to the broadcast sees the new
        // state.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling 3000 ms gives any load that the change triggers the same delay as the first load
        // at init.
        idle(3000);
    }

    @Test
    public void initLoadsConfigRuleAndParamsAfterThreeSecondsAndOnceMoreOnReconnect() throws Exception {
        // The network receiver is already registered right after init, before any load.
        assertTrue(registered("NetworkReceiver"));
        idle(2500);
        // Nothing has been requested at 2500 ms; the loads start only once the full 3000 ms has
        // passed.
        assertEquals(0, count("GET "));
        idle(500);
        // The server answers on another thread, so await polls the store while idling the looper
        // until all three entries are in.
        await(() -> AdPrefStore.getString("ad_config") != null && AdPrefStore.getString("ad_rule") != null
                && AdPrefStore.getString("ad_param_tt") != null);
        List<String> loads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("load demo channel") || item.msg.startsWith("cityCode")) {
                loads.add(item.msg);
            }
        }
        // The log shows the config load first, then the location, then the TT channel params.
        assertEquals(Arrays.asList("load demo channel ad config", "cityCode:440300", "load demo channel's TT_AD ad params"), loads);
        connectivityChange(false);
        connectivityChange(true);
        connectivityChange(false);
        connectivityChange(true);
        // Two offline-to-online cycles give two config loads in the whole test.
        assertEquals(2, count("load demo channel ad config"));
    }

    @Test
    public void lifecycleReachesListenersInOrderAndDestroyClosesAds() throws IOException {
        List<String> calls = new ArrayList<>();
        // The lifecycle calls reach the callback set on ActivityCallbackHelper, and the recorded
        // names show their order.
        ActivityCallbackHelper.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onStop() {
                calls.add("stop");
            }

            @Override
            public void onRestart() {
                calls.add("restart");
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        });
        storeConfigRuleAndParams();
        game.pause().stop().restart().resume();
        ads().showBanner(activity, Gravity.BOTTOM, "level1");
        game.pause().stop().destroy();
        // "start" appears without any explicit start() call, because restarting the activity also
        // starts it again.
        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "pause", "stop", "destroy"), calls);
        // Destroying the game also took down the banner shown before.
        assertNull(adView("BANNER tt"));
    }

    @Test
    public void switchInInterstitialShowsOneSecondAfterTheGameReturns() throws IOException {
        storeConfigRuleAndParams();
        game.pause().stop().restart().resume();
        idle(999);
        assertEquals(0, switchInShown());
        idle(1);
        // The switchin interstitial appears exactly 1000 ms after resume: nothing at 999 ms, one
        // show at 1000 ms.
        assertEquals(1, switchInShown());
    }

    @Test
    public void noSwitchInAfterAdOrMarketStopsShortCallsFailedPaymentOrWithNeedPackage() throws IOException {
        storeConfigRuleAndParams();
        // Each case below is one return to the game that must not show a switchin ad; only the
        // final plain return may show one. Here the set ignoreNextStop flag blocks the next
        // return.
        ChannelCallbackHelper.ignoreNextStop = true;
        returnToGame();
        // goto_market blocks the return; the setting is removed again so the cases stay apart.
        activity.settings.put("goto_market", "true");
        returnToGame();
        activity.settings.remove("goto_market");
        game.pause().stop();
        // The off-hook call state is set between stop and restart, so the game comes back during a
        // call.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        game.restart().resume();
        idle(1000);
        AresPlatform.getInstance().pay("coins");
        ads().closeAd(AdType.INTERSTITIAL);
        // Paying and then closing the pay interstitial leaves ignoreNextStop set.
        assertTrue(ChannelCallbackHelper.ignoreNextStop);
        // The flag is cleared by hand, so the return that follows tests the payment case on its
        // own.
        ChannelCallbackHelper.ignoreNextStop = false;
        returnToGame();
        activity.settings.put("need_package", "true");
        returnToGame();
        activity.settings.remove("need_package");
        // None of the five returns above showed a switchin ad.
        assertEquals(0, switchInShown());
        returnToGame();
        // The first plain return after them shows one.
        assertEquals(1, switchInShown());
    }

    @Test
    public void landscapeSwitchInWaitsForTheConfigurationChange() throws IOException {
        storeConfigRuleAndParams();
        // orientation_mode is written straight to the preferences, because no SDK call sets it;
        // together with the landscape request it makes the switchin ad wait.
        prefs().edit().putInt("orientation_mode", 1).apply();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        returnToGame();
        assertEquals(0, switchInShown());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // Returning shows nothing until onConfigurationChanged reports landscape, and then the ad
        // shows with no idle.
        assertEquals(1, switchInShown());
        adView("INTERSTITIAL tt").performClick();
        // Cleared because closing an interstitial can leave the flag set, as the payment test
        // shows.
        ChannelCallbackHelper.ignoreNextStop = false;
        game.pause().stop().restart().resume();
        activity.getResources().updateConfiguration(landscape, null);
        activity.onConfigurationChanged(landscape);
        idle(1000);
        // Here the resources already report landscape before the change call, and the show is
        // counted only after the 1000 ms idle.
        assertEquals(2, switchInShown());
    }

    @Test
    public void exitEventsShowTheExitAdOrAnInterstitial() throws IOException {
        storeConfigRuleAndParams();
        // Event 4 opens the exit ad dialog, which is dismissed by hand before the next event.
        AresPlatform.getInstance().sendEvent(4, null);
        AlertDialog exitAd = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exitAd.isShowing());
        exitAd.dismiss();
        AresPlatform.getInstance().sendEvent(2, null);
        idle(499);
        assertEquals(0, count("{Show=TT_Interstitial_exit}"));
        idle(1);
        // Event 2 shows the exit interstitial exactly 500 ms later: nothing at 499 ms, one show at
        // 500 ms.
        assertEquals(1, count("{Show=TT_Interstitial_exit}"));
    }

    @Test
    public void unpaidPaymentShowsThePayInterstitial() throws IOException {
        storeConfigRuleAndParams();
        AresPlatform.getInstance().pay("coins");
        // The pay interstitial is shown within the pay call, with no idle.
        assertEquals(1, count("{Show=TT_Interstitial_pay}"));
    }

    @Test
    public void screenBroadcastsAreReceivedUntilExit() {
        String[] actions = {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT};
        for (String action : actions) {
            activity.sendBroadcast(new Intent(action));
        }
        idle();
        AresAdSdk.getInstance().exit();
        for (String action : actions) {
            activity.sendBroadcast(new Intent(action));
        }
        idle();
        // Each screen action is logged only once, so none of the three broadcasts sent after
        // exit() reached a receiver.
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(count("ACTION_SCREEN_OFF"), count("ACTION_SCREEN_ON"), count("ACTION_USER_PRESENT")));
        // exit() also unregisters the network receiver.
        assertFalse(registered("NetworkReceiver"));
    }

    @Test
    public void isReadyAnswersFromTheRuleAndDestroyUnregistersTheReceiver() throws IOException {
        assertFalse(ads().isReady());
        store("ad_rule", "rule.json");
        // isReady answers from the stored rule: false with an empty store, true once rule.json is
        // stored.
        assertTrue(ads().isReady());
        ads().destroy();
        assertFalse(registered("NetworkReceiver"));
    }
}
