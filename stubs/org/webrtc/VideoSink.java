package org.webrtc;

/** Stand-in for WebRTC's VideoSink (README "Stand-ins"): takes frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
