/*
 * Holds only the sample count; no other calibration setting is sent.
 */
package com.melsatra.onecamera.camerarequest;

/**
 * Asks the camera to calibrate its gyro from gyro_count samples taken at rest.
 */
public class CalibrateGyro {
    public int gyro_count;
}
