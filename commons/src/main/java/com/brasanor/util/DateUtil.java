/*
 * Formats and parses java.util.Date values with a new SimpleDateFormat per call, and shifts dates
 * by whole days through Calendar, all in the default time zone.
 */
package com.brasanor.util;

import com.brasanor.lang.BusinessRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 〈日期工具〉<br>
 */
public class DateUtil {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"解析
     */
    public static Date parse(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        try {
            // The pattern follows the length: "2020-01-02 03:04:05" is longer than the 10
            // characters of yyyy-MM-dd and parses as date-time, while "2020-01-02" parses as
            // midnight; the format is lenient, so "2020-13-01" rolls into January 2021 instead of
            // failing.
            return new SimpleDateFormat(text.length() > DATE_PATTERN.length() ? DATETIME_PATTERN : DATE_PATTERN).parse(text);
        } catch (ParseException e) {
            throw new BusinessRuntimeException("日期格式错误：" + value, e);
        }
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends, so adding 1 to January 31 gives February 1;
        // negative days move back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
