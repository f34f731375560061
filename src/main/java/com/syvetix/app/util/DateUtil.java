/*
 * Small date helpers: cutting server timestamps to the date part, turning a Date into whole
 * seconds, and a two-step date-then-time picker.
 */
package com.syvetix.app.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * 列表中显示的日期：服务器的 "2026-12-17 10:20:30" 显示为 "2026-12-17"
     */
    public static String format(String created) {
        if (created == null) {
            return "";
        }
        int space = created.indexOf(' ');
        // Without a space the whole string is returned unchanged; an empty string gives "".
        return space < 0 ? created : created.substring(0, space);
    }

    /**
     * 时间戳（秒），作为定时群发的时间提交
     */
    public static String getTimestamp(Date date) {
        // Integer division drops the milliseconds: 1500 ms gives "1".
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * 先选日期再选时间，选完后把时间交给 listener；任一步取消则不回调
     */
    public static void showTimePickerDefault(Context context, OnTimeSelectListener listener) {
        // One Calendar, set to now, is shared by both dialogs. The time step therefore starts at
        // the current hour and minute and writes into the chosen day.
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are zeroed so the result falls exactly on the chosen
                // minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onTimeSelect(calendar.getTime(), timePicker);
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface OnTimeSelectListener {
        /**
         * @param date 选中的时间
         * @param v    选择时间的控件
         */
        void onTimeSelect(Date date, View v);
    }
}
