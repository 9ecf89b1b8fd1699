/*
 * Local and remote frame rate and bitrate values, each starting at zero, as delivered to
 * onRTCVideoInfoUpdate.
 */
package com.melsatra.webrtc;

public class VideoInfoUpdate {
    public int localFps=0;
    public int localBitrate=0;
    public int remoteFps=0;
    public int remoteBitrate=0;
}
