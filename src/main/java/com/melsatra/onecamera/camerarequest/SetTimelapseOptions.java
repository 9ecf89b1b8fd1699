/*
 * Sets the TimelapseOptionsInfo for one mode. timelapse_options stays null until it is assigned.
 */
package com.melsatra.onecamera.camerarequest;

public class SetTimelapseOptions {
    public int mode;
    public TimelapseOptionsInfo timelapse_options;
}
