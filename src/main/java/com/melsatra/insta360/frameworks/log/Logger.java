/*
 * Wraps android.util.Log with a tag made of "Logger: " plus a name, and filters each call twice:
 * by a per-instance enabled flag and by a static level threshold. A message is written only when
 * the instance is enabled and LEVEL is at or below that method's level. With LEVEL at LOG_DEBUG,
 * d, i, w and e write, while v is dropped.
 */
package com.melsatra.insta360.frameworks.log;

import android.util.Log;

public class Logger {

    private static final int LOG_VERBOSE = 1;
    private static final int LOG_DEBUG = 2;
    private static final int LOG_INFORMATION = 3;
    private static final int LOG_WARNING = 4;
    private static final int LOG_ERROR = 5;
    /**
     * This threshold is shared by every instance; raising it to LOG_WARNING, for example, would
     * leave only w and e writing, since 4 <= 4 and 4 <= 5 but not 4 <= 3.
     */
    private static int LEVEL = LOG_DEBUG;

    private String mName;
    private boolean mEnabled;

    public Logger(String name, boolean enabled) {
        mName = name;
        mEnabled = enabled;
    }

    public static Logger getLogger(String name) {
        return new Logger("Logger: " + name, true);
    }

    public static Logger getLogger(String name, boolean enabled) {
        return new Logger("Logger: " + name, enabled);
    }

    /**
     * The tag uses getSimpleName, so two classes with the same simple name in different packages
     * log under the same tag.
     */
    public static Logger getLogger(Class clazz) {
        return new Logger("Logger: " + clazz.getSimpleName(), true);
    }

    public static Logger getLogger(Class clazz, boolean enabled) {
        return new Logger("Logger: " + clazz.getSimpleName(), enabled);
    }

    public void v(String msg) {
        if (LEVEL <= LOG_VERBOSE && mEnabled) {
            Log.v(mName, msg);
        }
    }

    public void d(String msg) {
        if (LEVEL <= LOG_DEBUG && mEnabled) {
            Log.d(mName, msg);
        }
    }

    public void i(String msg) {
        if (LEVEL <= LOG_INFORMATION && mEnabled) {
            Log.i(mName, msg);
        }
    }

    public void w(String msg) {
        if (LEVEL <= LOG_WARNING && mEnabled) {
            Log.w(mName, msg);
        }
    }

    public void e(String msg) {
        if (LEVEL <= LOG_ERROR && mEnabled) {
            Log.e(mName, msg);
        }
    }
}
