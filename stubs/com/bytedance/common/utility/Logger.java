// Stand-in for the maker's utility library: log lines through android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public final class Logger {
    private static final boolean debug = false;

    private Logger() {
    }

    /**
     * Always false in this stub, unlike the library's Logger, which answers from a log level that
     * can be set.
     */
    public static boolean debug() {
        return debug;
    }


    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void logException(Throwable t) {
        Log.e("Logger", "exception", t);
    }
}
