/*
 * Gates Android logging on one static level: debug messages print only after init(true), while
 * info, warning and error messages always print. getStackTrace renders a throwable's full trace as
 * text so it can go into a message.
 */
package com.dornetor.sdk.pgbase.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log 调试工具类，按日志级别控制输出
 */
public class LogUtils {
    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_RELEASE = 1;
    //初始化日志级别
    private static int level = LEVEL_RELEASE;

    /**
     * Private, so the class is used only through its static methods.
     */
    private LogUtils() {

    }


    /**
     * 初始化日志级别
     */
    public static void init(boolean isDebug) {
        if (isDebug) {
            // The level is process-wide static state, so a later call overrides every earlier one.
            level = LEVEL_DEBUG;
        } else {
            level = LEVEL_RELEASE;
        }

    }

    /**
     * 只在debug级别记录log
     */
    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.println(Log.DEBUG, tag, msg);
        }
    }

    /**
     * 只在debug级别记录log
     */
    public static void d(String tag, String format, Object... args) {
        if (isDebug()) {
            // Formatting happens only inside the debug check, so in release mode no string is
            // built; placeholders that don't match args throw IllegalFormatException.
            Log.println(Log.DEBUG, tag, String.format(format, args));
        }
    }

    public static void i(String tag, String msg) {
        // Not gated by the level, so these messages appear in release mode too.
        Log.println(Log.INFO, tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        Log.println(Log.INFO, tag, String.format(format, args));
    }

    public static void e(String tag, String msg) {
        Log.println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        String msg = String.format(format, args);
        Log.println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr == null) {
            // A null throwable falls back to the two-argument Log.e, so only the message is
            // logged, with no trace.
            Log.e(tag, msg);
        } else {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String tag, String format, Throwable tr, Object... args) {
        String msg = String.format(format, args);
        if (tr == null) {
            Log.e(tag, msg);
        } else {
            Log.e(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        Log.println(Log.WARN, tag, msg);
    }

    public static boolean isDebug() {
        return (level == LEVEL_DEBUG);
    }

    public static boolean isRelease() {
        return (level == LEVEL_RELEASE);
    }

    /**
     * Throwable 转化为堆栈轨迹文本
     *
     * @return 堆栈轨迹文本
     */
    public static String getStackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writing through a PrintWriter into a StringWriter captures the whole trace, including
        // causes; tr must not be null.
        tr.printStackTrace(pw);
        pw.flush();
        pw.close();
        return sw.toString();
    }

}
