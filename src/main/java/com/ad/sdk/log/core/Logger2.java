/*
 * Static facade that maps each method to an android.util.Log priority and hands it to the
 * LogManager singleton, so all SDK logging obeys the current local and upload settings.
 */
package com.ad.sdk.log.core;

import android.util.Log;

import com.ad.sdk.log.LogManager;

/**
 * SDK的日志入口，按LogManager的配置打印和写入日志文件
 */
public class Logger2 {

    public static void log(String tag, String msg) {
        LogManager.getInstance().log(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogManager.getInstance().log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        LogManager.getInstance().log(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        LogManager.getInstance().log(Log.ERROR, tag, msg);
    }

    public static void exception(String tag, Throwable throwable, String msg) {
        // The stack trace follows a newline; when the row is written to file, LogManager turns the
        // newlines into spaces.
        LogManager.getInstance().log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(throwable));
    }
}
