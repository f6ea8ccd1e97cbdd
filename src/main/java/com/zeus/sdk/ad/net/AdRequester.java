/*
 * Fetches the ad config, channel params and rules from the server. Each public method runs the
 * same GET on a new thread, parses the body with fastjson into the requested type and posts
 * exactly one callback to the main looper through PluginTools.post. Callers get either a non-null
 * object through onSuccess or a code and message through onFailure, never both.
 */
package com.zeus.sdk.ad.net;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.ad.module.AdConfig;
import com.zeus.sdk.ad.module.AdParam;
import com.zeus.sdk.ad.module.AdRule;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 广告服务端请求：后台线程执行HTTP GET，用fastjson解析返回体，在主线程回调
 */
public class AdRequester {

    private static final String TAG = AdRequester.class.getName();

    public static void requestAdConfig(String url, AdRuleCallback<AdConfig> callback) {
        get(url, AdConfig.class, callback);
    }

    public static void requestAdParam(String url, AdRuleCallback<AdParam> callback) {
        get(url, AdParam.class, callback);
    }

    public static void request(String url, AdRuleCallback<AdRule> callback) {
        get(url, AdRule.class, callback);
    }

    /**
     * Starts a fresh thread per call, so several requests can be in flight at once and their
     * callbacks arrive in the order the requests finish.
     */
    private static <T> void get(final String url, final Class<T> type, final AdRuleCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "GET " + url);
                int code = -1;
                String error = null;
                T result = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each wait up to 10 s before throwing, and the exception
                    // ends in the catch as code -1.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    code = connection.getResponseCode();
                    // Any status other than 200 fails with that status and the server's response
                    // message. For example, a 404 reaches onFailure with 404.
                    if (code != HttpURLConnection.HTTP_OK) {
                        error = connection.getResponseMessage();
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        result = JSON.parseObject(out.toString("UTF-8"), type);
                        // A body that parses to null, such as the literal null, becomes a -1
                        // failure instead of a null success.
                        if (result == null) {
                            code = -1;
                            error = "empty response";
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    code = -1;
                    error = String.valueOf(e);
                }
                // Copied into finals because the posted Runnable can capture only effectively
                // final locals, and these three are reassigned above.
                final int failCode = code;
                final String failMsg = error;
                final T success = result;
                PluginTools.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success != null) {
                            callback.onSuccess(success);
                        } else {
                            callback.onFailure(failCode, failMsg);
                        }
                    }
                });
            }
        }, "AdRequester").start();
    }
}
