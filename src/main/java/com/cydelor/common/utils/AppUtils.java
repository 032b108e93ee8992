package com.cydelor.common.utils;

/**
 * 应用运行模式：调试模式下打印调试日志并统计主线程任务耗时。
 */
public class AppUtils {
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isReleaseMode() {
        return !debugMode;
    }

    private static boolean firebaseLogEnabled = false;

    /** Turns on the debug log of the analytics events sent to Firebase (the settings' hidden switch). */
    public static void setFirebaseLogEnabled(boolean enabled) {
        firebaseLogEnabled = enabled;
        android.util.Log.d("AppUtils", "firebase log " + enabled);
    }
}
