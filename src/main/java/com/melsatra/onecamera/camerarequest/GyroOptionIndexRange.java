package com.melsatra.onecamera.camerarequest;

/**
 * A range of gyro samples to attach to a file extra; left empty, the camera sends none.
 */
public class GyroOptionIndexRange {
}
