/*
 * WebRTC's initialize and isScreencast methods are missing.
 */
package org.webrtc;

/** Stand-in for WebRTC's VideoCapturer (README "Stand-ins"): a video source that is started and stopped. */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();
}
