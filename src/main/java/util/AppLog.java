/*
 * Static logging gate that forwards each message, turned into text by String.valueOf so a null
 * message prints as "null", to the matching android.util.Log level, all checked against one shared
 * flag.
 */
package util;

import android.util.Log;

/**
 * The app's log: every call writes to android.util.Log while debug output is switched on
 * (setDebug), and nothing otherwise.
 */
public final class AppLog {
    /**
     * Volatile so a setDebug call on one thread is seen by logging calls on any other; it starts
     * true, so output is on until it is switched off.
     */
    private static volatile boolean debug = true;

    private AppLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, Object msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        if (debug) Log.e(tag, String.valueOf(msg));
    }

    /**
     * debug and print only delegate to d, so they follow the same flag and log at debug level.
     */
    public static void debug(String tag, Object msg) {
        d(tag, msg);
    }

    public static void info(String tag, Object msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, Object msg) {
        if (debug) Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, Object msg) {
        if (debug) Log.w(tag, String.valueOf(msg));
    }

    public static void print(String tag, Object msg) {
        d(tag, msg);
    }
}
