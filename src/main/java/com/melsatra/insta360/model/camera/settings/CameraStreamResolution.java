/*
 * Fixed table of the stream formats the camera can send, each with its frame size, frame rate,
 * bitrate and a preview flag, all read straight from the public final fields.
 */
package com.melsatra.insta360.model.camera.settings;

/**
 * Streams the camera can send to the phone, ordered from small to large: the preview picks the
 * first one at least as tall as the capture.
 */
public enum CameraStreamResolution {

    CAMERA_STREAM_1280P_60FPS(2560, 1280, 60, 20, true),
    CAMERA_STREAM_1920P(3840, 1920, 30, 30, true);

    public final int mWidth;
    public final int mHeight;
    public final int mFps;
    /** Mbit/s */
    public final int mBitrate;
    /**
     * Both constants set this to true, so a filter on it keeps every stream.
     */
    public final boolean mCanBeUsedForPreview;

    CameraStreamResolution(int width, int height, int fps, int bitrate, boolean canBeUsedForPreview) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate;
        mCanBeUsedForPreview = canBeUsedForPreview;
    }
}
