/*
 * Events from the signaling channel: missing local or remote side, server connection, remote peer
 * online, remote SDP and ICE candidates tagged with a socket id, removed candidates, hangup,
 * errors, room denial and reconnect count.
 */
package com.melsatra.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface OneSignalingEvents {
    void onLocalNull();
    void onRemoteNull();
    void onConnectedSignalServer();
    void onRemoteOnline(ConnectSignalServerInfo info);
    void onRemoteDescription(SessionDescription sdp, String sockid);
    void onRemoteIceCandidate(IceCandidate candidate, String sockid);
    void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);
    void onHangup(String txt);

    void onChannelError(String txt);

    void onRoomDeny(String txt);
    void onSocketError();
    void onReconnect(int count);
}
