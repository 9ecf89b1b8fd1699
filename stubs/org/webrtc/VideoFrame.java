package org.webrtc;

/** Stand-in for WebRTC's VideoFrame (README "Stand-ins"): a frame's size and rotation; it holds no pixels. */
public class VideoFrame {
    public int width;
    public int height;
    public int rotation;
}
