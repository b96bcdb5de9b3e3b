/*
 * Forwards log messages to DebugLog only while the public isDebug flag is true. Because the flag
 * defaults to false, every call does nothing until a caller switches it on.
 */
package com.snail.utils;

import com.snail.media.player.pragma.DebugLog;

/**
 * 日志工具类
 */
public class LogUtils {
    
    private LogUtils() {
        // Throwing here also stops creation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Public and mutable, so any caller can turn logging on or off globally.
     */
    public static boolean isDebug=false;

    private static final String TAG = LogUtils.class.getName();

    /**
     * The one-argument overloads log under this class's name as the tag.
     */
    public static void i(String msg) {
        if (isDebug)
            DebugLog.i(TAG, msg);
    }

    public static void d(String msg) {
        if (isDebug)
            DebugLog.d(TAG, msg);
    }

    public static void e(String msg) {
        if (isDebug)
            DebugLog.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            DebugLog.v(TAG, msg);
    }

    /**
     * The two-argument overloads pass the caller's own tag through instead.
     */
    public static void i(String tag, String msg) {
        if (isDebug)
            DebugLog.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            DebugLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            DebugLog.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            DebugLog.v(tag, msg);
    }

}
