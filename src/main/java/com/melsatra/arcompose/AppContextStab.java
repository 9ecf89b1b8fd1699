/*
 * Static holder for one application context, shared process-wide.
 */
package com.melsatra.arcompose;

import android.content.Context;

/**
 * Holds the application context for renderers that native code creates.
 */
public class AppContextStab {
    private static Context sContext;

    public static void setContext(Context context) {
        // Stores the application context rather than the argument, so an activity passed here is
        // not retained. getContext returns null before the first call.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
