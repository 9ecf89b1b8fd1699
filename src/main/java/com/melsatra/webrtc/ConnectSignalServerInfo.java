/*
 * Carries a socket id and a local-caller flag, as passed to OneSignalingEvents.onRemoteOnline.
 */
package com.melsatra.webrtc;

public class ConnectSignalServerInfo {
    public String sockId;
    public boolean bLocalCaller;
}
