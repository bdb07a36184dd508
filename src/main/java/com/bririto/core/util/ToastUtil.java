/*
 * Shows short or long toasts and skips empty messages; the overloads without a context use the
 * CrashApplication instance.
 */
package com.bririto.core.util;

import android.content.Context;
import android.widget.Toast;

import com.bririto.core.activity.CrashApplication;

public class ToastUtil {
    
    public static void showLong(String msg) {
        if (!StringUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(CrashApplication.getInstance(), msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    public static void show(Context app, String msg) {
        // A null context or empty message shows nothing.
        if (app != null && !StringUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    public static void show(String msg) {
        show(CrashApplication.getInstance(), msg);
    }
    
    public static void show(Context app) {
        // Uses a fixed operation-failed message.
        show(app, "操作失败。");
    }
}
