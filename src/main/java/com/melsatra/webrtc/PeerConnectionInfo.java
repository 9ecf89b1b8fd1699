/*
 * Holds the ICE server list for a peer connection; the reference is final, but the list is kept
 * exactly as passed.
 */
package com.melsatra.webrtc;

import java.util.List;

import org.webrtc.PeerConnection;

public class PeerConnectionInfo {
    public final List<PeerConnection.IceServer> iceServers;

    public PeerConnectionInfo(List<PeerConnection.IceServer> iceServers) {
        this.iceServers = iceServers;
    }
}
