/*
 * Static logging calls for the app that pass level, tag, message and an optional throwable
 * straight to android.util.Log, normalising tag and message first so callers may pass null for
 * either.
 */
package me.welretor.util;

import android.util.Log;

/**
 * The app's logger: static methods that hand on to {@link android.util.Log}.
 * The one-argument forms log under {@link #DEFAULT_TAG}.
 */
public final class DDLog {

    public static final String DEFAULT_TAG = "DD";

    private DDLog() {
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf keeps a null message from reaching Log; it is logged as the text "null",
        // as in every other method here.
        Log.d(tagOrDefault(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tagOrDefault(tag), String.valueOf(msg), t);
    }

    public static void i(String tag, String msg) {
        Log.i(tagOrDefault(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tagOrDefault(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tagOrDefault(tag), String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        e(DEFAULT_TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tagOrDefault(tag), String.valueOf(msg), t);
    }

    /**
     * Null and empty tags both fall back, so d("", "x") and d(null, "x") each log under "DD".
     */
    private static String tagOrDefault(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }
}
