/*
 * Drives AdManager's show, hide, close and destroy calls on the running game, after the config,
 * rule and channel params have been stored before each test. Results are read from two places: the
 * activity's view tree and the log. Ad views are found by the text label that the ad network code
 * puts on them. Reports are counted as matching log lines, so each count covers the whole test so
 * far. Errors reach the test through three listeners that all append to one shared list, and one
 * test checks that list's exact order.
 */
package com.zeus.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.example.GameActivity;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.tool.AdPrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each ad through AdManager, with the example config, rule and the channel params stored.
 */
public class AdManagerTest extends GameTestBase {

    /**
     * The cast goes through Class<?> because Class<GameActivity> can't be cast straight to
     * Class<Activity>, and the unchecked warning that follows is suppressed; the splash calls take
     * this class as the activity to start next.
     */
    @SuppressWarnings("unchecked")
    private static final Class<Activity> GAME = (Class<Activity>) (Class<?>) GameActivity.class;

    /**
     * Shared by the three listeners below, so it holds every error in the order the listeners were
     * called; tests that expect no failure assert that it stays empty.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Only the code is kept, so the expected entries read like "native -1".
     */
    private final INativeAdListener nativeListener = (code, msg) -> errors.add("native " + code);
    private final INativeIconAdListener iconListener = (code, msg) -> errors.add("icon " + code);
    /**
     * The splash listener gets a message rather than a code, so its entries carry the full text.
     */
    private final ISplashAdListener splashListener = msg -> errors.add("splash " + msg);

    @Before
    public void storeLoads() throws IOException {
        storeConfigRuleAndParams();
    }

    @Test
    public void bannerShowsAtItsPositionAndIsReported() {
        ads().showBanner(activity, Gravity.BOTTOM, "level1");
        // adView finds the TextView whose text equals the label and returns null when there is
        // none; later tests rely on that null to prove an ad is gone.
        View banner = adView("BANNER tt");
        // The gravity given to showBanner must end up in the banner's FrameLayout params, which is
        // what places it at the bottom.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        // Each event is matched as the whole analytics line, trailing value included; its key
        // joins the channel, ad type and scene, here TT, Banner and level1.
        assertEquals(1, count("Channel_Ad_Analytics {Request=TT_Banner_level1} 1"));
        assertEquals(1, count("Channel_Ad_Analytics {Show=TT_Banner_level1} 1"));
        assertEquals(1, count("Channel_Ad_Analytics {Click=TT_Banner_level1} 1"));
    }

    @Test
    public void nativeShowsInItsContainerAndReportsTheGamesCalls() {
        FrameLayout container = new FrameLayout(activity);
        // With the stored config, the level1 scene has a native ad to show.
        assertTrue(ads().hasNative("level1"));
        ads().showNative(activity, container, "level1", nativeListener);
        assertEquals("NATIVE tt", ((TextView) container.getChildAt(0)).getText().toString());
        ads().onNativeAdShow(container);
        ads().onNativeAdClick(container);
        // Two show lines are expected after showNative plus the game's own onNativeAdShow report,
        // and one click line after onNativeAdClick; a change in how either call reports moves
        // these counts.
        assertEquals(2, count("{Show=TT_Native_level1}"));
        assertEquals(1, count("{Click=TT_Native_level1}"));
        ads().hideNativeAd();
        // The main looper is idled before the check, so a removal done in a posted task also
        // counts.
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(0, errors.size());
    }

    @Test
    public void nativeWithLayoutAndIconShowWhereAsked() {
        ads().showNativeAdWithLayout(activity, "level1", false, 10, 20, 300, 200);
        ads().showNativeIconAd(activity, "level1", false, 30, 40, 100, 90, iconListener);
        FrameLayout.LayoutParams icon = (FrameLayout.LayoutParams) adView("NATIVE_ICON tt").getLayoutParams();
        // The icon's x and y become its left and top margins, and its width and height stay as
        // given: 30, 40, 100, 90.
        assertEquals(Arrays.asList(30, 40, 100, 90), Arrays.asList(icon.leftMargin, icon.topMargin, icon.width, icon.height));
        ads().hideNativeIconAd();
        idle();
        assertNull(adView("NATIVE_ICON tt"));
        // Hiding the icon leaves the layout native ad in place at the 300 width it was given.
        assertEquals(300, adView("NATIVE tt").getLayoutParams().width);
    }

    @Test
    public void splashShowsInItsContainerThenMovesOnToTheGame() {
        FrameLayout container = new FrameLayout(activity);
        // The 2000 passed here matches the 2000 ms idled below. After that time the splash view is
        // gone and the game class has been started.
        ads().showSplash(activity, GAME, container, 2000, splashListener);
        assertEquals("SPLASH tt", ((TextView) container.getChildAt(0)).getText().toString());
        idle(2000);
        assertEquals(0, container.getChildCount());
        // getNextStartedActivity returns the intent the splash fired, which proves it moved on to
        // the class passed in.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, errors.size());
    }

    @Test
    public void interstitialAndVideoCoverTheGameUntilTapped() {
        ads().showInterstitial(activity, "level1", false);
        // A MATCH_PARENT height is how the interstitial covers the game.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView("INTERSTITIAL tt").getLayoutParams().height);
        adView("INTERSTITIAL tt").performClick();
        // The interstitial is gone as soon as it is tapped, without idling.
        assertNull(adView("INTERSTITIAL tt"));
        ads().showVideo(activity, "level1", false);
        adView("VIDEO tt").performClick();
        // With the stored config and TT params, award ads for level1 resolve to VIDEO.
        assertEquals(AdType.VIDEO, ads().getAwardAdType("level1"));
        ads().showVideo(activity, "level1", true);
        assertNotNull(adView("VIDEO tt"));
        // The award call (true) also shows a video, so the scene has two show lines in all.
        assertEquals(2, count("{Show=TT_Video_level1}"));
    }

    @Test
    public void awardVideoFallsBackToAwardInterstitialForWhitelistedGames() {
        // Switches to a channel whose only stored param is an interstitial id. With that,
        // getAwardAdType gives NONE and the award video call shows nothing.
        activity.settings.put("ad_channel", "xiaomi");
        AdPrefStore.putString("ad_param_xiaomi", "{\"data\":{\"interstitialId\":\"7001\"}}");
        assertEquals(AdType.NONE, ads().getAwardAdType("level1"));
        ads().showVideo(activity, "level1", true);
        assertNull(adView("INTERSTITIAL xiaomi"));
        activity.settings.put("invoke_interstitial", "true");
        // Once both invoke_interstitial and whitelist are set, the award type becomes INTERSTITIAL
        // and the same award call shows an interstitial instead.
        activity.settings.put("whitelist", "true");
        assertEquals(AdType.INTERSTITIAL, ads().getAwardAdType("level1"));
        ads().showVideo(activity, "level1", true);
        assertNotNull(adView("INTERSTITIAL xiaomi"));
    }

    @Test
    public void exitAdButtonCallsTheListener() {
        // A one-element array, because the lambda can only capture an effectively final local and
        // can't assign it.
        boolean[] exited = {false};
        ads().showExitAd(activity, "exit", () -> exited[0] = true);
        // The exit ad is an AlertDialog, read back through Robolectric's shadow of the latest
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled before checking the listener and the dismissal, so work posted by
        // the button click also counts.
        idle();
        assertTrue(exited[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeAdTakesDownOneTypeOrAllAndDestroyEndsAds() {
        ads().showBanner(activity, Gravity.TOP, "level1");
        ads().showInterstitial(activity, "level1", false);
        // closeAd with a type takes down only that type and leaves the interstitial showing.
        ads().closeAd(AdType.BANNER);
        assertNull(adView("BANNER tt"));
        assertNotNull(adView("INTERSTITIAL tt"));
        ads().showBanner(activity, Gravity.TOP, "level1");
        // NONE closes every type that is shown.
        ads().closeAd(AdType.NONE);
        assertNull(adView("BANNER tt"));
        assertNull(adView("INTERSTITIAL tt"));
        ads().showBanner(activity, Gravity.TOP, "level1");
        ads().hideNativeAd();
        ads().hideNativeIconAd();
        ads().destroy();
        idle();
        assertNull(adView("BANNER tt"));
        ads().showBanner(activity, Gravity.TOP, "level1");
        // After destroy, a new showBanner shows nothing, so destroy ends ads rather than only
        // closing the ones shown.
        assertNull(adView("BANNER tt"));
    }

    @Test
    public void errorsReachTheListeners() {
        FrameLayout container = new FrameLayout(activity);
        // A menu-scene icon is asked for first; its error is not the first entry in the expected
        // list.
        ads().showNativeIconAd(activity, "menu", false, 0, 0, 10, 10, iconListener);
        activity.settings.put("include_ad", "false");
        // With include_ad false the splash is refused with a message, and nothing is placed in the
        // container.
        ads().showSplash(activity, GAME, container, 1000, splashListener);
        activity.settings.put("include_ad", "true");
        // From here the channel is one with no stored params, so the native, icon and splash calls
        // each fail; after that, the same three calls fail again offline.
        activity.settings.put("ad_channel", "gdt");
        ads().showNative(activity, container, "level1", nativeListener);
        ads().showNativeIconAd(activity, "level1", false, 0, 0, 10, 10, iconListener);
        ads().showSplash(activity, GAME, container, 1000, splashListener);
        setOnline(false);
        ads().showNative(activity, container, "level1", nativeListener);
        ads().showNativeIconAd(activity, "level1", false, 0, 0, 10, 10, iconListener);
        ads().showSplash(activity, GAME, container, 1000, splashListener);
        idle();
        // The expected order is not the call order. The two icon errors with positive codes arrive
        // last, after the idle, while the other entries follow the calls.
        assertEquals(Arrays.asList("splash can't show splash ad.",
                "native -1", "icon -1", "splash no splash ad of GDT_AD",
                "native 2004", "splash network is unavailable,can't show splash ad.", "icon 1707", "icon 1701"), errors);
        // None of the failed calls left a view in the shared container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void houseAdsShowWhenTheRuleRecommendsThem() {
        // With hasAd true and recommendRatio 100, the house ad wins: the interstitial carries the
        // hermes label and is reported under Self_Ad_Analytics, with no channel prefix in its key.
        AdPrefStore.putString("ad_rule", "{\"data\":{\"hasAd\":true,\"recommendRatio\":100}}");
        ads().showInterstitial(activity, "level1", false);
        assertNotNull(adView("INTERSTITIAL hermes"));
        assertEquals(1, count("Self_Ad_Analytics {Show=Interstitial_level1} 1"));
    }

    @Test
    public void secondInterstitialIsRefusedWhileOneShows() {
        ads().showInterstitial(activity, "level1", false);
        ads().showInterstitial(activity, "switchin", false);
        // While the level1 interstitial is up, the switchin call is dropped before any request is
        // logged.
        assertEquals(0, count("{Request=TT_Interstitial_switchin}"));
        adView("INTERSTITIAL tt").performClick();
        ads().showInterstitial(activity, "switchin", false);
        // Once a tap has closed the first interstitial, the same switchin call shows.
        assertEquals(1, count("{Show=TT_Interstitial_switchin}"));
    }
}
