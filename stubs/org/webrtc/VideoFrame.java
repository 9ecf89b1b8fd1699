package org.webrtc;

/** Stand-in for WebRTC's VideoFrame (README "Stand-ins"): a frame's size and rotation; it holds no pixels. */
public class VideoFrame {
    public final int width;
    public final int height;
    public final int rotation;

    public VideoFrame(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
