package com.zeus.sdk.base;

/**
 * Stand-in for the host SDK's payment result listener.
 */
public interface AresPayListener {

    void onResult(int resultCode, String result);
}
