/*
 * Shared SimpleDateFormat instances for date, date-time, year-month and single date-part patterns.
 */
package com.bririto.core.util;

import java.text.SimpleDateFormat;

/** 日期格式 */
public class DateUtils {
    public static final SimpleDateFormat DATE_PATTERN_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat YEAR_MONTH_FORMAT = new SimpleDateFormat("yyyy-MM");
    public static final SimpleDateFormat YEAR_FORMAT = new SimpleDateFormat("yyyy");
    /**
     * MM gives a two-digit month from 01 to 12, and dd a two-digit day.
     */
    public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("dd");
}
