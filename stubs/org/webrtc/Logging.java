package org.webrtc;

import android.util.Log;

/** Stand-in for WebRTC's Logging (README "Stand-ins"): writes to logcat. */
public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message, Throwable e) {
        Log.w(tag, message, e);
    }
}
