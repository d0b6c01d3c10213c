/*
 * Helpers that read resources through the application context, so they need MyApplication.onCreate
 * to have run.
 */
package com.br16.wegwcam.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.br16.wegwcam.base.MyApplication;

public class UIUtils {

    /**
     * 判断是否是平板（屏幕尺寸为large及以上）
     */
    public static boolean isTablet(Context context) {
        // Masks out the size bits and compares them, so large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 按当前语言获取字符串
     */
    public static String getString(int id) {
        return MyApplication.getContext().getResources().getString(id);
    }

    public static int dip2px(int dip) {
        float density = MyApplication.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 3 dip at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dip * density + 0.5f);
    }
}
