package com.melsatra.onecamera.camerarequest;

/**
 * A time range of gyro samples to attach to a file extra; left empty, the camera sends none.
 */
public class GyroOptionTimeRange {
}
