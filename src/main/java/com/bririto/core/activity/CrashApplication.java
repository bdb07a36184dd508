/*
 * Sets up the application process. It keeps a static reference to itself, configures the global
 * ImageLoader with the shared display options, and installs itself as the default
 * uncaught-exception handler. On a crash it writes a log file with the time, device model, SDK
 * level, app version, thread name and stack trace into AppConstants.tmp_url. It then passes the
 * exception to the handler that was installed before it, or kills the process if there was none.
 * exitProgram finishes every activity in Constants.activityList and ends the process.
 */
package com.bririto.core.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Process;

import com.bririto.core.util.AppConstants;
import com.bririto.core.util.Constants;
import com.bririto.core.util.DateUtils;
import com.bririto.core.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 应用入口：初始化图片加载，未捕获的异常写成日志文件放到 AppConstants.tmp_url，
 * 下次启动时 MainActivity 压缩上传。
 */
public class CrashApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    private static CrashApplication instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(AppConstants.getDisplayImageOptions()).build());
        // The previous handler is captured before being replaced, so the platform's normal crash
        // handling still runs after the log is written.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(AppConstants.tmp_url);
            dir.mkdirs();
            // Names have one-second resolution, so two crashes in the same second share a file
            // name and the second overwrites the first.
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            pw.println("time=" + DateUtils.DATE_TIME_FORMAT.format(new Date()));
            pw.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT + ", version=" + AppConstants.APP_CURRENT_VERSION);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            // A failed write is only logged, so the exception still reaches the handler below.
            LogUtil.logError(getClass().toString(), "保存崩溃日志失败", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /** 关闭所有界面并结束进程 */
    public static void exitProgram() {
        // A copy is iterated so the loop is not disturbed if activityList changes while activities
        // finish.
        for (Activity activity : new ArrayList<Activity>(Constants.activityList)) {
            activity.finish();
        }
        Constants.activityList.clear();
        Process.killProcess(Process.myPid());
    }
}
