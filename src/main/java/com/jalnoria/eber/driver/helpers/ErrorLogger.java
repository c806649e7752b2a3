package com.jalnoria.eber.driver.helpers;

import android.util.Log;

/**
 * The app's one logger. Every name below writes to the Android log: messages at debug level,
 * throwables at error level with their stack trace.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to
        // Log.d.
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, Throwable throwable) {
        // The throwable's toString, its class and message, becomes the log line. A null throwable
        // logs "null" with no trace.
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    /**
     * The names from here down only forward to the two log methods above, so a change there
     * changes all of them.
     */
    public static void printLog(String tag, String message) {
        log(tag, message);
    }

    public static void printLog(String tag, Throwable throwable) {
        log(tag, throwable);
    }

    public static void logMessage(String tag, String message) {
        log(tag, message);
    }

    public static void logError(String tag, Throwable throwable) {
        log(tag, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        log(tag, throwable);
    }

    public static void printException(String tag, Throwable throwable) {
        log(tag, throwable);
    }

    public static void handleException(String tag, Throwable throwable) {
        log(tag, throwable);
    }
}
