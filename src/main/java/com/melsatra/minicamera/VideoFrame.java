package com.melsatra.minicamera;

/**
 * One captured frame, either a still image or a video stream frame, with its bytes and time.
 */
public class VideoFrame {
    /** frame data */
    public byte[] data;
    /** frame time */
    public long timestamp;
    /** whether a still image or a video stream frame */
    public boolean isStillImage;
}
