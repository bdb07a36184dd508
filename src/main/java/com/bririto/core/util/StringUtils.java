/*
 * Static helpers for empty and blank checks, numeric parsing, removing the last occurrence of a
 * substring, stripping html tags and formatting today's date.
 */
package com.bririto.core.util;

import java.util.Date;

public class StringUtils {

    /** null 或长度为0 */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null 或只有空白字符 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 可读作数字，如 "12"、"1.5"；"." 或 "" 不行 */
    public static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 去掉最后一个 sub，如 "a,b," 变成 "a,b" */
    public static String replaceLast(String s, String sub) {
        // An empty sub is found at the end of s, so s comes back unchanged.
        int idx = s.lastIndexOf(sub);
        if (idx < 0) {
            return s;
        }
        return s.substring(0, idx) + s.substring(idx + sub.length());
    }

    /** 去掉 html 标签 */
    public static String filterHtml(String s) {
        // Removes each run from < to the next >, so "a<b>c</b>" becomes "ac". A lone < with no
        // closing > is kept.
        return s.replaceAll("<([^>]*)>", "");
    }

    /** 当天日期 yyyy-MM-dd */
    public static String currentDate() {
        return DateUtils.DATE_PATTERN_FORMAT.format(new Date());
    }
}
