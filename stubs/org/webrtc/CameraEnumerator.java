/*
 * WebRTC's CameraEnumerator also declares isBackFacing and getSupportedFormats.
 */
package org.webrtc;

/** Stand-in for WebRTC's CameraEnumerator (README "Stand-ins"): lists the device's cameras. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
