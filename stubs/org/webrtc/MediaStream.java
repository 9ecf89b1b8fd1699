package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WebRTC's MediaStream (README "Stand-ins"): the video tracks a peer sends. */
public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
