/*
 * Writes error-level messages to the Android log with "[BydAc]" prefixed to the caller's tag, so
 * tag "Net" is logged as "[BydAc]Net".
 */
package com.fenvevia.ac.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
    private static final String PRE_TAG = "[BydAc]";
    public static void d(String tag, String message) {
    }
    public static void i(String tag, String message) {
    }
    public static void w(String tag, String message) {
    }
    public static void e(String tag, String message) {
        Log.e(PRE_TAG + tag, message);
    }
    public static void e(String tag, String message, Exception e) {
        Log.e(PRE_TAG + tag, message, e);
    }
}
