package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for WebRTC's MediaConstraints (README "Stand-ins"): key and value pairs for an offer or answer. */
public class MediaConstraints {
    public static class KeyValuePair {
        /**
         * Key and value are dropped here, whereas WebRTC's pair keeps them.
         */
        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
