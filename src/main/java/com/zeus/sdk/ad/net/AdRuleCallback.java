/*
 * AdRequester posts exactly one of these per request to the main looper.
 */
package com.zeus.sdk.ad.net;

/**
 * 服务端请求回调，在主线程调用
 */
public interface AdRuleCallback<T> {

    void onSuccess(T result);

    /**
     * @param code HTTP状态码，网络或解析错误时为-1
     */
    void onFailure(int code, String msg);
}
