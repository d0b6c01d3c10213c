package com.finddreams.languagelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stand-in for the multi-language library that the app uses. It stores the chosen language type in
 * SharedPreferences and applies its locale to the application's resources. Type 0 means none is chosen and follows
 * the system; the other types index LANGUAGES.
 */
public class MultiLanguageUtil {

    private static final String[] LANGUAGES = {"", "zh-CN", "zh-TW", "ja", "ko", "fr", "de", "es", "en"};
    private static MultiLanguageUtil instance;
    private final Context context;

    private MultiLanguageUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new MultiLanguageUtil(context.getApplicationContext());
    }

    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    public int getLanguageType() {
        return preferences().getInt("language_type", 0);
    }

    public void updateLanguage(int languageType) {
        preferences().edit().putInt("language_type", languageType).commit();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale(languageType));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public String getLanguageName(Context context) {
        return locale(getLanguageType()).toLanguageTag();
    }

    private Locale locale(int languageType) {
        return languageType > 0 && languageType < LANGUAGES.length
                ? Locale.forLanguageTag(LANGUAGES[languageType]) : Locale.getDefault();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("multi_language", Context.MODE_PRIVATE);
    }
}
