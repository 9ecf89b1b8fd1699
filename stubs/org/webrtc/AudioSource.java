package org.webrtc;

/** Stand-in for WebRTC's AudioSource (README "Stand-ins"): the microphone a track is made from. */
public class AudioSource {
    AudioSource() {
    }
}
