/*
 * Tracks phone call state through TelephonyManager in the static inCall and callStartTime fields.
 * ActivityLifecycleHandler.onResume reads these fields to hold back the switch-in ad during a
 * call, and it resets inCall. Updates only arrive after startListening has been called.
 */
package com.zeus.sdk.ad.lifecycle;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zeus.sdk.tools.LogUtils;

/**
 * 电话状态监听
 */
public class PhoneStateMonitor {

    private static final String TAG = PhoneStateMonitor.class.getName();

    public static boolean inCall = false;
    public static long callStartTime = 0;

    private Context context;
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtils.d(TAG, "CALL_STATE_IDLE");
                    // inCall is cleared on idle only when more than 60 s have passed since
                    // off-hook. For example, a call that ends after 20 s stays marked until the
                    // next resume resets it.
                    if (System.currentTimeMillis() - callStartTime > 60000) {
                        inCall = false;
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtils.d(TAG, "CALL_STATE_RINGING");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtils.d(TAG, "CALL_STATE_OFFHOOK");
                    // Off-hook marks the call and restarts the 60-second window.
                    inCall = true;
                    callStartTime = System.currentTimeMillis();
                    break;
            }
        }
    };

    public PhoneStateMonitor(Context context) {
        this.context = context;
    }

    public void startListening() {
        // If the telephony service is unavailable, nothing is registered. Exceptions from listen,
        // such as a missing permission, are logged but not rethrown.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            try {
                manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }
}
