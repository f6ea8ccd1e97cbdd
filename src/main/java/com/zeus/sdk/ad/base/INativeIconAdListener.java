/*
 * AdPlugin calls onAdError with -1 when no icon ad shows.
 */
package com.zeus.sdk.ad.base;

/**
 * 原生图标广告回调
 */
public interface INativeIconAdListener {
    void onAdError(int code, String msg);
}
