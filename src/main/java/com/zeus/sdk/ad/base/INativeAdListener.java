/*
 * AdPlugin calls onAdError with -1 when no native ad shows.
 */
package com.zeus.sdk.ad.base;

/**
 * 原生广告回调
 */
public interface INativeAdListener {
    void onAdError(int code, String msg);
}
