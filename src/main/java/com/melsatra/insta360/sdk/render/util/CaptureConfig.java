/*
 * Immutable request read by Insta360PanoRenderer. A scale below 1 counts as 1 and width / scale
 * truncates; a null config keeps the bitmap as read. skipFrames counts from captureScreen, and a
 * continuous request stays after each read.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;

/**
 * What a screen capture reads: the rectangle of the view (x, y, width, height), the bitmap config,
 * a down-scale divisor (1: full size), whether to keep capturing every frame, how many frames to
 * skip first, and where the bitmap goes.
 */
public class CaptureConfig {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final Bitmap.Config config;
    /**
     * A divisor, not a factor: 3 on a 1000-wide read gives 333.
     */
    public final int scale;
    public final boolean continuous;
    public final int skipFrames;
    public final CaptureScreenCallback callback;

    public CaptureConfig(int x, int y, int width, int height, Bitmap.Config config, int scale, boolean continuous,
                         int skipFrames, CaptureScreenCallback callback) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.config = config;
        this.scale = scale;
        this.continuous = continuous;
        this.skipFrames = skipFrames;
        this.callback = callback;
    }
}
