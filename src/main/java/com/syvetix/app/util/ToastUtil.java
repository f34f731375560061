/*
 * Shows long or short toasts from text or a string resource, always through the application
 * context, so no Activity is needed.
 */
package com.syvetix.app.util;

import android.widget.Toast;

import com.syvetix.app.global.BaseApplication;

/**
 * Toast 工具类
 */
public class ToastUtil {

    /**
     * Toast needs a thread with a Looper, so call these helpers from the main thread.
     */
    public static void showToastLong(String text) {
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(int resId) {
        Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(String text) {
        Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
