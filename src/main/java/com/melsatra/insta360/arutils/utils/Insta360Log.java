/*
 * Forwards to android.util.Log after two checks: a null tag or message drops the call, and every
 * level except e is suppressed while enabled is false.
 */
package com.melsatra.insta360.arutils.utils;

import android.util.Log;

/**
 * Proxy to android.util.Log
 */
public class Insta360Log {

    /**
     * Static, so one flag applies to every caller in the process; it starts true.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Insta360Log.enabled = enabled;
    }

    public static void printStackTrace(String tag) {
        if (enabled && tag != null) {
        }
    }

    public static void i(String tag, String msg) {
        if (enabled && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    /**
     * Only this level ignores enabled, so error logs are still written while logging is disabled.
     */
    public static void e(String tag, String msg) {
        if (tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled && tag != null && msg != null) {
            Log.w(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enabled && tag != null && msg != null) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }
}
