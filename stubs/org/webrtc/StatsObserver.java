package org.webrtc;

/** Stand-in for WebRTC's StatsObserver (README "Stand-ins"): receives the reports of one getStats call. */
public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
