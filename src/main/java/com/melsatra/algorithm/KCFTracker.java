/*
 * Exposes a native tracker that follows a rectangle across frames: init with a first frame and
 * region, update with later frames, then deinit; mNativeTracker is only touched natively.
 */
package com.melsatra.algorithm;

import android.graphics.Rect;

public class KCFTracker {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("apeg");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("artracker");
    }

    private long mNativeTracker;

    public native void init(TrackerImage frame1, Rect roi);

    public native boolean update(TrackerImage frame2, Rect roi);

    public native void deinit();

    public static class TrackerImage {
        public int width;
        public int height;
        public int[] data;
    }

}
