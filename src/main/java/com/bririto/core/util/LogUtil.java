/*
 * Thin wrappers over android.util.Log that write debug and error messages under a fixed tag or the
 * caller's tag, turning null tags and messages into the text "null" before they reach Log.
 */
package com.bririto.core.util;

import android.util.Log;

/** 日志输出，msg 可以为 null */
public class LogUtil {

    private static final String TAG = "bririto";

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable e) {
        Log.e(String.valueOf(tag), String.valueOf(msg), e);
    }
}
