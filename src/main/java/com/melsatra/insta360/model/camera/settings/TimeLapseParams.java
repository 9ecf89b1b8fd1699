/*
 * Mutable pair of timings in mixed units: for example, (60, 500) means a one-minute run with a
 * frame every 500 ms.
 */
package com.melsatra.insta360.model.camera.settings;

/**
 * A time-lapse or interval shot: how long it runs and the time between two frames.
 */
public class TimeLapseParams {

    public int mDurationInS;
    public int mIntervalInMs;

    public TimeLapseParams(int durationInS, int intervalInMs) {
        mDurationInS = durationInS;
        mIntervalInMs = intervalInMs;
    }
}
