/*
 * getProducer returns the fixed code 6 on every device.
 */
package com.br16.wegwcam.utils;

public class Util {

    /**
     * 推送厂商：6为FCM
     */
    public static int getProducer() {
        return 6;
    }
}
