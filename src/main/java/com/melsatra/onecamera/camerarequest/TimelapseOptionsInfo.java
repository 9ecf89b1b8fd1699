/*
 * The set request and the get response for timelapse options both use this type.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * Total duration in seconds and the interval between frames in milliseconds.
 */
public class TimelapseOptionsInfo {
    public int durationS;
    public int lapseTimeMs;
}
