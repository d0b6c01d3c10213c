/*
 * Singleton front for the native devicemanager library, which is loaded once when the class
 * initializes; a failed load surfaces as UnsatisfiedLinkError. The protected constructor allows
 * subclasses.
 */
package com.br16.wegwcam.nativeFuntion;

/**
 * 原生设备库的接口
 */
public class DeviceManager {

    static {
        System.loadLibrary("devicemanager");
    }

    private static DeviceManager instance;

    protected DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    //设置手机IP地址和网络状态（0移动网络，1 wifi）
    public native void setIPAddress(String ip, int netState);

    //设置推送客户端ID
    public native void setAPNSClientID(int type, String clientId);
}
