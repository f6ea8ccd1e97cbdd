package com.zeus.sdk.base;

/**
 * Stand-in for the host SDK's platform event listener.
 */
public interface AresOnEventListener {

    void onEvent(int event, String param);
}
