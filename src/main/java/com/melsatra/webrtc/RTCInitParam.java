/*
 * Public fields with defaults, changed by the caller before use. The defaults ask for 1280x720 at
 * 30 fps over VP8 with hardware coding and Opus audio. Every audio-processing override is off.
 */
package com.melsatra.webrtc;

/**
 * The settings a peer connection is created with. OneRTCImplement copies them into
 * PeerConnectionClient.PeerConnectionParameters for each connection.
 */
public class RTCInitParam {
    /**
     * When this flag is copied through as false, sdpConstraints asks the peer not to send video.
     */
    public boolean videoCallEnabled = true;
    public boolean loopback = false;
    public boolean tracing = false;
    public int videoWidth = 1280;
    public int videoHeight = 720;
    public int videoFps = 30;
    public int videoMaxBitrate = 0; // kbps, 0 leaves the default
    public String videoCodec = "VP8";
    public boolean videoCodecHwAcceleration = true;
    public boolean videoFlexfecEnabled = false;
    public int audioStartBitrate = 0;
    public String audioCodec = "OPUS";
    public boolean noAudioProcessing = false;
    public boolean aecDump = false;
    public boolean useOpenSLES = false;
    public boolean disableBuiltInAEC = false;
    public boolean disableBuiltInAGC = false;
    public boolean disableBuiltInNS = false;
    public boolean enableLevelControl = false;
    public boolean disableWebRtcAGCAndHPF = false;
    /**
     * Left null, the connection parameters carry no data channel settings.
     */
    public PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
}
