package org.webrtc;

/** Stand-in for WebRTC's MediaStreamTrack (README "Stand-ins"): a named track that is on or off; it carries no media. */
public class MediaStreamTrack {
    private final String mId;
    private volatile boolean mEnabled = true;

    MediaStreamTrack(String id) {
        mId = id;
    }

    public String id() {
        return mId;
    }

    public boolean setEnabled(boolean enable) {
        mEnabled = enable;
        return true;
    }
}
