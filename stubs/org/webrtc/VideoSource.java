package org.webrtc;

/** Stand-in for WebRTC's VideoSource (README "Stand-ins"): the capturer a video track is made from. */
public class VideoSource {
    final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
    }
}
