/*
 * Watches screen-off, screen-on and user-present broadcasts through an inner receiver that writes
 * the outer monitor's fields. Screen-off records the time it happened, and user-present clears the
 * screen-off flag. Screen-on is only logged. register must be called before unregister, since
 * Android throws IllegalArgumentException when unregistering a receiver that is not registered.
 */
package com.zeus.sdk.ad.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zeus.sdk.tools.LogUtils;

public class ScreenStateMonitor {

    private static final String TAG = ScreenStateMonitor.class.getName();

    /**
     * Set by screen-off and cleared on user-present, so it marks an unlock that follows the screen
     * going off.
     */
    private boolean screenOff = false;
    private long screenOffTime = 0;
    private long lastUserPresentTime = 0;
    private Context context;
    private ScreenReceiver screenReceiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.screenReceiver = new ScreenReceiver();
    }

    public void register() {
        if (screenReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The filter covers only these three actions, so onReceive sees no other intents from
            // this registration.
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public void unregister() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored without touching any state.
            if (intent == null) return;

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtils.d(TAG, "ACTION_SCREEN_ON");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogUtils.d(TAG, "ACTION_SCREEN_OFF");
                screenOff = true;
                screenOffTime = System.currentTimeMillis();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                LogUtils.d(TAG, "ACTION_USER_PRESENT");
                // The elapsed times are computed only for an unlock that comes after a screen-off.
                // The flag is cleared afterwards whether or not the screen was off.
                if (screenOff) {
                    long now = System.currentTimeMillis();
                    long duration = now - screenOffTime;
                    long sinceLastUserPresent = now - lastUserPresentTime;
                }
                screenOff = false;
            }
        }
    }
}
