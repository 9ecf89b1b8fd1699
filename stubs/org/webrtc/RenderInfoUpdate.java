package org.webrtc;

/** Stand-in for the patched WebRTC build's RenderInfoUpdate (README "Stand-ins"): a renderer's frame rate. */
public interface RenderInfoUpdate {
    void onInfoFps(float fps);
}
