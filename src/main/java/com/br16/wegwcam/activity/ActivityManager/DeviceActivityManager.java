/*
 * Keeps one process-wide list of main screens in the order they were added; callers read element 0
 * to pick the screen that gets native callbacks.
 */
package com.br16.wegwcam.activity.ActivityManager;

import com.br16.wegwcam.activity.DeviceManagerActivity;

import java.util.ArrayList;

/**
 * 记录已创建的主界面，原生回调转给第一个
 */
public class DeviceActivityManager {

    private static DeviceActivityManager instance;
    private final ArrayList<DeviceManagerActivity> deviceManagerActivityList = new ArrayList<>();

    public static synchronized DeviceActivityManager getInstance() {
        if (instance == null) {
            instance = new DeviceActivityManager();
        }
        return instance;
    }

    public void addDeviceManagerActivity(DeviceManagerActivity activity) {
        deviceManagerActivityList.add(activity);
    }

    /**
     * Returns the live list, so a caller's change, such as clearing it, is seen by every other
     * caller.
     */
    public ArrayList<DeviceManagerActivity> getDeviceManagerActivityList() {
        return deviceManagerActivityList;
    }
}
