/*
 * Carries only the timelapse mode. Its zero default is neither of the two listed modes.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * Mode 1 is the video timelapse, mode 2 the photo timelapse (interval shooting).
 */
public class GetTimelapseOptions {
    public int mode;
}
