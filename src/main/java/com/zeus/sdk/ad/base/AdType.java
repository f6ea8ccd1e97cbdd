/*
 * Ad formats; ChannelCallbackHelper keeps the latest callback stage per format.
 */
package com.zeus.sdk.ad.base;

/**
 * 广告类型
 */
public enum AdType {
    NONE, SPLASH, BANNER, INTERSTITIAL, VIDEO, NATIVE, NATIVE_ICON, EXIT
}
