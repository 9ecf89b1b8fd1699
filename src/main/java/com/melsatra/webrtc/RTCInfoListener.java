/*
 * Receives video stats, full and picture-in-picture frame rates, and frame size and rotation
 * changes; it is registered through OneRTC.setInfoUpdateListener together with a Handler.
 */
package com.melsatra.webrtc;

public interface RTCInfoListener
{
    void onRTCVideoInfoUpdate(VideoInfoUpdate info);
    void onFullFPS(float fps);
    void onPipFPS(float fps);
    void onFullFrameResolutionChanged(int width, int height, int rotation);
    void onPipFrameResolutionChanged(int width, int height, int rotation);
}
