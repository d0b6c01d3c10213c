/*
 * Returns ANDROID_ID, or a random 32-character hex UUID when that is null or empty; the random ID
 * is not stored, so each such call gives a new one.
 */
package com.br16.wegwcam.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * 获取设备唯一标识：ANDROID_ID，取不到时生成一个随机ID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
