/*
 * Process-wide singleton holding the main screen's intent string, four size values and the
 * in-background flag; most fields have only setters here. The flag starts true and is flipped by
 * the presenter's onResume and onPause.
 */
package com.br16.wegwcam.utils;

/**
 * 全局共享的状态：主界面的Intent、界面尺寸和应用是否在后台。
 */
public class CommUtils {

    private static CommUtils instant;

    private String deviceManagerActivityIntent;
    private float h;
    private float w;
    private float one;
    private float two;
    // The push service reads this from its socket thread; no activity is shown until onResume.
    private volatile boolean inbackGround = true;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized CommUtils getInstant() {
        if (instant == null) {
            instant = new CommUtils();
        }
        return instant;
    }

    public void setDeviceManagerActivityIntent(String deviceManagerActivityIntent) {
        this.deviceManagerActivityIntent = deviceManagerActivityIntent;
    }

    public void setH(float h) {
        this.h = h;
    }

    public void setW(float w) {
        this.w = w;
    }

    public void setOne(float one) {
        this.one = one;
    }

    public void setTwo(float two) {
        this.two = two;
    }

    public boolean getInbackGround() {
        return inbackGround;
    }

    public void setInbackGround(boolean inbackGround) {
        this.inbackGround = inbackGround;
    }
}
