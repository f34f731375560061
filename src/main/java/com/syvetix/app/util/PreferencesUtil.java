/*
 * Stores and reads strings and booleans in one private SharedPreferences file through static
 * helpers. Every helper opens the file through the application context from BaseApplication, so
 * callers never pass a Context.
 */
package com.syvetix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvetix.app.global.BaseApplication;

/**
 * SharedPreferences 工具类
 */
public class PreferencesUtil {

    private static final String PREF_NAME = "app_preferences";

    /**
     * The file is looked up again on each call instead of being held in a field.
     */
    private static SharedPreferences getPreferences() {
        return BaseApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 值为 null 时删除该key
     */
    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * 未保存过时返回 null
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }
}
