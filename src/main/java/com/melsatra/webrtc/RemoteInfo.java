/*
 * Holds a remote peer's user id, role and socket id.
 */
package com.melsatra.webrtc;

public class RemoteInfo {
    public String userId;
    public String role;
    public String socketId;
}
