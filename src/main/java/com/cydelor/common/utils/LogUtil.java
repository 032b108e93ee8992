package com.cydelor.common.utils;

import android.util.Log;

/**
 * 日志工具类：所有名字都写入同一个 print，调试模式之外只保留警告和错误。
 */
public class LogUtil {

    private static void print(int priority, String tag, Object message, Throwable throwable) {
        if (priority < Log.WARN && AppUtils.isReleaseMode()) {
            return;
        }
        String text = String.valueOf(message);
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }

    private static String join(String... messages) {
        return String.join(" ", messages);
    }

    public static void d(String tag, Object message) { print(Log.DEBUG, tag, message, null); }

    public static void log(String tag, Object message) { d(tag, message); }
    public static void log(String tag, Object message, Object detail) { d(tag, message + " " + detail); }

    public static void debug(String tag, Object message) { d(tag, message); }

    public static void logD(String tag, Object message) { d(tag, message); }

    public static void logValue(String tag, Object value) { d(tag, value); }

    public static void logCount(String tag, int count) { d(tag, count); }

    public static void logMulti(String tag, String... messages) { d(tag, join(messages)); }

    public static void logMessages(String tag, String... messages) { d(tag, join(messages)); }

    public static void i(String tag, Object message) { print(Log.INFO, tag, message, null); }

    public static void info(String tag, Object message) { i(tag, message); }

    public static void logI(String tag, Object message) { i(tag, message); }

    public static void w(String tag, Object message) { print(Log.WARN, tag, message, null); }

    public static void warn(String tag, Object message) { w(tag, message); }

    public static void warning(String tag, Object message) { w(tag, message); }

    public static void logWarning(String tag, Object message) { w(tag, message); }

    public static void e(String tag, Object message, Throwable throwable) { print(Log.ERROR, tag, message, throwable); }

    public static void e(String tag, Object message) { e(tag, message, null); }

    public static void error(String tag, Object message) { e(tag, message, null); }

    public static void error(String tag, Object message, Throwable throwable) { e(tag, message, throwable); }

    public static void logE(String tag, Object message) { e(tag, message, null); }

    public static void logE(String tag, Object message, Throwable throwable) { e(tag, message, throwable); }

    public static void logError(String tag, Object message, Throwable throwable) { e(tag, message, throwable); }
}
