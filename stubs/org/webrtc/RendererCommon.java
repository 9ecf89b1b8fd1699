package org.webrtc;

/** Stand-in for WebRTC's RendererCommon (README "Stand-ins"): the events a renderer reports. */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
