package com.zeus.sdk.tools;

import com.zeus.sdk.AresSDK;

/**
 * Stand-in for the host SDK's URL settings.
 */
public class InnerTools {

    /**
     * @return the host's setting of that key (such as load_ad_config), or null
     */
    public static String getUrl(String key) {
        return AresSDK.getInstance().getSetting(key);
    }
}
