/*
 * Fixed table of recording sizes with their frame rate and bitrate, plus a display label derived
 * from the height.
 */
package com.melsatra.insta360.model.camera.settings;

import com.melsatra.insta360.model.manager.AirCaptureManager;

/**
 * Sizes a video or live stream can be recorded in (2:1 panoramas).
 */
public enum CaptureResolution {

    CAPTURE_960P(1920, 960, 30, 6),
    CAPTURE_1280P(2560, 1280, 30, 10),
    CAPTURE_1920P(3840, 1920, 30, 20);

    public final int mWidth;
    public final int mHeight;
    public final int mFps;
    /** Mbit/s */
    public final int mBitrate;

    CaptureResolution(int width, int height, int fps, int bitrate) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate;
    }

    /**
     * The name shown in the capture settings, e.g. "1920P".
     */
    public String getCustomizedName(AirCaptureManager.CaptureMode captureMode, int livePlatform) {
        // Builds the label from mHeight alone, because the capture mode and live platform
        // arguments are not read. For example, CAPTURE_1280P gives "1280P" in every mode.
        return mHeight + "P";
    }
}
