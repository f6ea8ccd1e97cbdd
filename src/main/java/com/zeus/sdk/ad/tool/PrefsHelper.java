/*
 * Stores one boolean in the ad preferences file through the given context.
 */
package com.zeus.sdk.ad.tool;

import android.content.Context;

public class PrefsHelper {

    public static void putBoolean(Context context, String key, boolean value) {
        AdPrefStore.prefs(context).edit().putBoolean(key, value).apply();
    }
}
