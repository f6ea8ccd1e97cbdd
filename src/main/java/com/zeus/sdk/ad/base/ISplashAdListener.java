/*
 * AdPlugin calls onAdFailed when the network cannot show a splash.
 */
package com.zeus.sdk.ad.base;

/**
 * 开屏广告回调
 */
public interface ISplashAdListener {
    void onAdFailed(String msg);
}
