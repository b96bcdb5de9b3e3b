/*
 * Forwards each level to android.util.Log with the caller's tag; dfmt and efmt first format with
 * String.format under Locale.US, so numbers come out the same on every device locale.
 */
package com.snail.media.player.pragma;

import android.util.Log;

import java.util.Locale;

/**
 * The library's log calls, over android.util.Log.
 */
public class DebugLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dfmt(String tag, String fmt, Object... args) {
        // Formatting runs before Log decides whether to keep the line, and a format that does not
        // match its arguments throws from String.format.
        Log.d(tag, String.format(Locale.US, fmt, args));
    }

    public static void efmt(String tag, String fmt, Object... args) {
        Log.e(tag, String.format(Locale.US, fmt, args));
    }
}
