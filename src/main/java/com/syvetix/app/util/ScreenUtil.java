/*
 * Converts screen sizes using the display metrics of the application context.
 */
package com.syvetix.app.util;

import com.syvetix.app.global.BaseApplication;

/**
 * 屏幕工具类
 */
public class ScreenUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates: 10dp at density
     * 1.75 gives 17.5 + 0.5 = 18px.
     */
    public static int dip2px(float dp) {
        float density = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
