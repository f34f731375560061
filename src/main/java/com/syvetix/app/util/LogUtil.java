/*
 * Writes debug log lines tagged with the given class's simple name.
 */
package com.syvetix.app.util;

import android.util.Log;

/**
 * 日志工具类，以类的简单名作为TAG
 */
public class LogUtil {

    public static void d(Class<?> clazz, String msg) {
        Log.d(clazz.getSimpleName(), msg);
    }
}
