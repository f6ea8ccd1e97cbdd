/*
 * Stages an ad reports through ChannelCallbackHelper, from request to close.
 */
package com.zeus.sdk.ad.base;

/**
 * 广告回调类型；CLOSE_AD结束"插屏正在展示"的状态
 */
public enum AdCallbackType {
    REQUEST_AD, SHOW_AD, CLICK_AD, CLOSE_AD
}
