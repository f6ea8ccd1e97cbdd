/*
 * ChannelCallbackHelper implements this and forwards events to one listener; AdPlugin's own
 * reports pass plugin as true.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * 广告渠道内部回调
 */
public interface AdInnerCallback {

    void onAdCallback(AdChannel channel, AdType type, AdCallbackType callbackType, String scene, boolean plugin);
}
