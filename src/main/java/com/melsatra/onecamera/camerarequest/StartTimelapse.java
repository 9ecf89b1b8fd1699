/*
 * Carries nothing but the mode of the timelapse to start, which defaults to zero.
 */
package com.melsatra.onecamera.camerarequest;

public class StartTimelapse {
    public int mode;
}
