/*
 * Drives one start of the example game under Robolectric: it builds GameActivity, moves the main
 * looper past the module's delayed loading, and waits for the tt channel params. It then shows a
 * bottom banner for scene level1, tears the activity down and exits the ad module.
 */
package com.zeus.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.config.load.AdParamLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs the example game against the stand-in ad server (-Dserver.url) and prints the module's log.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // the module loads config, rule and channel params 3 s after init
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Polls up to 100 times, about 10 s of real time. The sleep lets the request thread
        // finish, and idle() runs the callbacks that thread posted to the main looper.
        for (int i = 0; i < 100 && AdParamLoader.getChannelParams(AdChannel.TT_AD) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AresAdSdk.getInstance().getAdManager().showBanner(game.get(), Gravity.BOTTOM, "level1");
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy();
        AresAdSdk.getInstance().exit();
    }
}
