/*
 * Fans each activity lifecycle event out to a list of registered IActivityCallback listeners. The
 * constructor hands one forwarding callback to PluginTools, so the first getInstance call is what
 * hooks the events. Each forwarded event is logged, then passed with unchanged arguments to every
 * listener added through setActivityCallback, in the order they were added. onDestroy also closes
 * ads through AresAdSdk once the listeners have run. destroy empties the list and drops the
 * singleton, so the next getInstance builds a new helper and registers a new forwarder.
 */
package com.zeus.sdk.ad;

import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.sdk.ad.tool.AdDebugLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.base.IActivityCallback;
import com.zeus.sdk.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * activity回调辅助类
 */
public class ActivityCallbackHelper {

    /**
     * Fully qualified class name, used as the LogUtils tag for every forwarded event.
     */
    private static final String TAG = ActivityCallbackHelper.class.getName();

    /**
     * Shared single helper, created lazily by getInstance and set back to null by destroy.
     */
    private static ActivityCallbackHelper instance;
    private static final Object lock = new Object();
    /**
     * Listeners in insertion order; the forwarder reads this same list, so listeners added after
     * construction still get every later event.
     */
    private List<IActivityCallback> callbacks = new ArrayList<>();

    /**
     * Registering in the constructor means each new helper, including one built after destroy,
     * installs its own forwarder.
     */
    private ActivityCallbackHelper() {
        registerCallbacks();
    }

    private void registerCallbacks() {
        // Every override below follows the same pattern: a LogUtils debug line, an AdDebugLog info
        // line, then the same call on each listener; an empty list means only the logging happens.
        PluginTools.setActivityCallback(new IActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogUtils.d(TAG, "onActivityResult");
                AdDebugLog.info("Activity onActivityResult.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

            @Override
            public void onBackPressed() {
                LogUtils.d(TAG, "onBackPressed");
                AdDebugLog.info("Activity onBackPressed.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onBackPressed();
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                LogUtils.d(TAG, "onConfigurationChanged");
                AdDebugLog.info("Activity onConfigurationChanged.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onConfigurationChanged(newConfig);
                    }
                }
            }

            @Override
            public void onCreate() {
                LogUtils.d(TAG, "onCreate");
                AdDebugLog.info("Activity onCreate.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onCreate();
                    }
                }
            }

            @Override
            public void onDestroy() {
                LogUtils.d(TAG, "onDestroy");
                AdDebugLog.info("Activity onDestroy.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onDestroy();
                    }
                }
                // Runs only after every listener has handled onDestroy, so ads are closed last in
                // the teardown of the activity.
                AresAdSdk.getInstance().closeAd();
            }

            @Override
            public void onNewIntent(Intent intent) {
                LogUtils.d(TAG, "onNewIntent");
                AdDebugLog.info("Activity onNewIntent.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onNewIntent(intent);
                    }
                }
            }

            @Override
            public void onPause() {
                LogUtils.d(TAG, "onPause");
                AdDebugLog.info("Activity onPause.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                LogUtils.d(TAG, "onRequestPermissionResult");
                AdDebugLog.info("Activity onRequestPermissionResult.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onRequestPermissionResult(requestCode, permissions, grantResults);
                    }
                }
            }

            @Override
            public void onRestart() {
                LogUtils.d(TAG, "onRestart");
                AdDebugLog.info("Activity onRestart.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onRestart();
                    }
                }
            }

            @Override
            public void onResume() {
                LogUtils.d(TAG, "onResume");
                AdDebugLog.info("Activity onResume.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onStart() {
                LogUtils.d(TAG, "onStart");
                AdDebugLog.info("Activity onStart.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onStart();
                    }
                }
            }

            @Override
            public void onStop() {
                LogUtils.d(TAG, "onStop");
                AdDebugLog.info("Activity onStop.");
                if (callbacks != null) {
                    for (IActivityCallback callback : callbacks) {
                        callback.onStop();
                    }
                }
            }
        });
    }

    /**
     * Double-checked creation: the outer check skips the lock once the helper exists, and the
     * inner check under lock stops two racing threads from each building a helper and registering
     * two forwarders.
     */
    public static ActivityCallbackHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActivityCallbackHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁，释放资源
     */
    public void destroy() {
        // Clearing rather than discarding the list leaves a forwarder that is still registered
        // delivering events to no one.
        if (callbacks != null) {
            callbacks.clear();
        }
        instance = null;
    }

    /**
     * 设置activity需要回调的接口
     */
    public void setActivityCallback(IActivityCallback callback) {
        // Null is ignored and a callback already present (by equals) is not added again, so each
        // listener gets each event once.
        if (callback != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

}
