/*
 * Static wrappers over android.util.Log at debug, info, warn and error levels, each writing the
 * message under the one shared tag.
 */
package com.lordavia.core.ad;

import android.util.Log;

/**
 * Ad log lines, all under one tag.
 */
public class Logger {
    private static final String TAG = "LordaviaAd";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
