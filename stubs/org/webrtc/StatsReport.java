package org.webrtc;

/** Stand-in for WebRTC's StatsReport (README "Stand-ins"): one named group of statistics. */
public class StatsReport {
    public static class Value {
        public String name;
        public String value;
    }

    /**
     * WebRTC's timestamp field is missing.
     */
    public String id;
    public String type;
    public Value[] values;
}
