/*
 * Declares only outgoing calls: one to join and one to leave the room, two for session
 * descriptions by role, and two for local ICE candidates. Removals of local ICE candidates go out
 * in batches as an array.
 */
package com.melsatra.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * The signalling channel of a call: it joins the room of RTCConnectInfo and carries descriptions
 * and candidates to the remote peer; what comes back is reported through OneSignalingEvents.
 */
public interface AppRTCClient {
    void connectToSignalServer(RTCConnectInfo connectInfo);

    void sendOfferSdp(SessionDescription sdp);

    void sendAnswerSdp(SessionDescription sdp);

    void sendLocalIceCandidate(IceCandidate candidate);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

    void disconnectFromRoom();
}
