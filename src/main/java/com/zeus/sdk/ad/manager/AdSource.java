/*
 * AdPlugin maps NON_PROFITABILITY to HERMES_AD and anything else to the app's channel.
 */
package com.zeus.sdk.ad.manager;

/**
 * 广告源：PROFITABILITY为渠道广告，NON_PROFITABILITY为Hermes自有广告
 */
public enum AdSource {
    PROFITABILITY, NON_PROFITABILITY
}
