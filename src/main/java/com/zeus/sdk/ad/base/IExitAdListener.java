/*
 * AdPlugin.showExitAd hands this listener to the ad network unchanged.
 */
package com.zeus.sdk.ad.base;

/**
 * 退出广告回调
 */
public interface IExitAdListener {
    void onExit();
}
