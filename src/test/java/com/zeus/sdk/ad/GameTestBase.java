package com.zeus.sdk.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.example.GameActivity;
import com.zeus.sdk.ad.manager.AdManager;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Starts the example game (host SDK stand-in and AresAdSdk.init) against the stand-in ad server
 * with the shipped data folder, and ends it after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected AdServer server;
    protected ActivityController<GameActivity> game;
    protected GameActivity activity;

    @Before
    public void startGame() throws IOException {
        // The flag is static, so a value left by an earlier test would skip this test's switch-in.
        ChannelCallbackHelper.ignoreNextStop = false;
        // The server is built with port 0, so serverUrl reads the port back from the server.
        server = new AdServer(0, new File("stubs/data"));
        // This is set before the activity is built, since building it runs init.
        System.setProperty("server.url", serverUrl());
        game = Robolectric.buildActivity(GameActivity.class).setup();
        activity = game.get();
    }

    /**
     * Lets requests that a test started end within it, so that no answer reaches the next test.
     */
    @After
    public void endGame() throws InterruptedException {
        // A request still running could store its answer during the next test.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "AdRequester".equals(thread.getName())));
        // Some tests destroy the game themselves.
        if (!activity.isDestroyed()) {
            game.destroy();
        }
        // The helper is a singleton, so a callback set by one test must not reach the next.
        ActivityCallbackHelper.getInstance().destroy();
        server.stop();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * The SDK's preferences file, for the values that no call of the SDK writes or reads.
     */
    protected SharedPreferences prefs() {
        return activity.getSharedPreferences("ares_ad_sdk", Context.MODE_PRIVATE);
    }

    protected static AdManager ads() {
        return AresAdSdk.getInstance().getAdManager();
    }

    /**
     * Stores a file of the shipped data folder as the SDK's loads store it.
     */
    protected static void store(String key, String dataFile) throws IOException {
        // The file is read as UTF-8 and stored unchanged.
        PluginTools.saveToPref(key, new String(Files.readAllBytes(Paths.get("stubs/data", dataFile)), StandardCharsets.UTF_8));
    }

    protected static void storeConfigRuleAndParams() throws IOException {
        store("ad_config", "demo_app/demo/config.json");
        store("ad_rule", "rule.json");
        store("ad_param_tt", "demo_app/demo/param_tt.json");
    }

    protected static void idle() {
        // idle() runs only tasks already due; idle(millis) also advances the clock, so delayed
        // tasks up to that time run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for the server's answers to reach the main thread.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s. Each round idles so that posted answers are
        // handled, and the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * How many log messages contain the text, e.g. an analytics event "{Show=TT_Banner_level1}".
     */
    protected static int count(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log items without a message are skipped.
            if (item.msg != null && item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    protected void setOnline(boolean online) {
        // A null active network means offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    /**
     * The ad view that the ad network stand-in labelled, e.g. "BANNER tt", or null.
     */
    protected View adView(String label) {
        return find(activity.getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        // getText returns a CharSequence, hence contentEquals. The search is depth-first, and the
        // first match wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
