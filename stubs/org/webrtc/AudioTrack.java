package org.webrtc;

/** Stand-in for WebRTC's AudioTrack (README "Stand-ins"). */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
