package org.webrtc;

/** Stand-in for WebRTC's MediaStreamTrack (README "Stand-ins"): a named track that is on or off; it carries no media. */
public class MediaStreamTrack {
    private final String mId;

    MediaStreamTrack(String id) {
        mId = id;
    }

    public String id() {
        return mId;
    }

    public boolean setEnabled(boolean enable) {
        // Changes nothing and always returns true. WebRTC's setEnabled sets the track's enabled
        // flag.
        return true;
    }
}
