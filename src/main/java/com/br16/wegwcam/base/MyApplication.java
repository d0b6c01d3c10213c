/*
 * Saves the application context in a static field at startup and sets up the multi-language
 * library; getContext returns null until onCreate has run.
 */
package com.br16.wegwcam.base;

import android.app.Application;
import android.content.Context;

import com.finddreams.languagelib.MultiLanguageUtil;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //初始化多语言
        MultiLanguageUtil.init(context);
    }

    public static Context getContext() {
        return context;
    }
}
