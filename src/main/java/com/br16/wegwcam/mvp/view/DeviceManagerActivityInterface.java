/*
 * Callback the presenter calls last in onDestroy, after releasing the receiver and service.
 */
package com.br16.wegwcam.mvp.view;

public interface DeviceManagerActivityInterface {

    //关闭原生库中的设备
    void onCloseDevice();
}
