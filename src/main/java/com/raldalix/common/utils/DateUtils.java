/*
 * Formats Date and epoch values as text through SimpleDateFormat, and tests whether two times in
 * seconds fall on one calendar day. now and format(Date) both end in format(Date,
 * SimpleDateFormat) with the shared dateTimeFormat pattern, while format(long, SimpleDateFormat)
 * and isSameDay work on epoch values.
 */
package com.raldalix.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 和日期相关的工具类
 */
public class DateUtils {

    /**
     * Built once with the default locale and shared by now and format(Date), so every call without
     * an explicit format yields text such as "2020-01-05 13:07:09".
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 以yyyy-MM-dd HH:mm:ss的格式返回当前时间
     */
    public static String now() {
        // Uses the moment of the call, formatted through format(Date) with dateTimeFormat.
        return format(new Date());
    }

    /**
     * 把毫秒时间转化成给定的格式
     */
    public static String format(long millis, SimpleDateFormat format) {
        // The value is read as milliseconds since the epoch, so a value in seconds has to be
        // multiplied by 1000 first.
        return format.format(new Date(millis));
    }

    /**
     * 以yyyy-MM-dd HH:mm:ss的格式返回给格式{date}
     */
    public static String format(Date date) {
        return format(date, dateTimeFormat);
    }

    /**
     * 获取指定格式的date
     */
    public static String format(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /**
     * 判断timeSta、timeEnd（单位为秒）是否为同一天
     */
    public static boolean isSameDay(long timeSta, long timeEnd) {
        // The calendar day in the default time zone is compared, year and month included.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        // The inputs are seconds, so multiplying by 1000 gives the milliseconds SimpleDateFormat
        // expects; for example, 60 and 120 give one yyyyMMdd string unless a midnight in the
        // default zone lies between them.
        String dayOfTimeSta = simpleDateFormat.format(timeSta * 1000);
        String dayOfTimeEnd = simpleDateFormat.format(timeEnd * 1000);

        // An eight-digit yyyyMMdd value is at most 99991231 and fits in an int, so comparing the
        // numbers gives the same answer as comparing the strings.
        int dayOfIntTimeSta = Integer.parseInt(dayOfTimeSta);
        int dayOfIntTimeEnd = Integer.parseInt(dayOfTimeEnd);

        return dayOfIntTimeSta == dayOfIntTimeEnd;
    }
}
