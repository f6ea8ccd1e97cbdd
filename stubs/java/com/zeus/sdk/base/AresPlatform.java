package com.zeus.sdk.base;

/**
 * Stand-in for the host SDK's platform: passes the game's platform events to the listener, and
 * as a billing stand-in never charges: every payment is answered unpaid (result code 11).
 */
public class AresPlatform {

    private static final AresPlatform instance = new AresPlatform();

    private AresOnEventListener eventListener;
    private AresPayListener payListener;

    public static AresPlatform getInstance() {
        return instance;
    }

    public void setAresOnEventListener(AresOnEventListener listener) {
        eventListener = listener;
    }

    public void setPayListener(AresPayListener listener) {
        payListener = listener;
    }

    /**
     * @param event 4 exit (exit ad), 2 exit with an interstitial
     */
    public void sendEvent(int event, String param) {
        if (eventListener != null) {
            eventListener.onEvent(event, param);
        }
    }

    public void pay(String productId) {
        if (payListener != null) {
            payListener.onResult(11, "pay failed: " + productId + " (billing stand-in, nothing is charged)");
        }
    }
}
