/*
 * Ad channels keyed by a lowercase value. AdPlugin matches the host setting ad_channel against it
 * exactly and falls back to NONE.
 */
package com.zeus.sdk.ad.base;

/**
 * 广告渠道，value用作请求参数adChannel和参数缓存键ad_param_<value>
 */
public enum AdChannel {
    NONE("none"),
    HERMES_AD("hermes"),
    TT_AD("tt"),
    GDT_AD("gdt"),
    XIAOMI_AD("xiaomi"),
    OPPO_AD("oppo"),
    VIVO_AD("vivo"),
    M4399_AD("m4399"),
    SHENQI_AD("shenqi");

    private final String value;

    AdChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
