package com.melsatra.onecamera;

/**
 * One gyro and accelerometer sample (x, y, z) of the camera with its time stamps.
 */
public class OneGyroField {
    public double[] gyros;
    public double[] accels;
    public long timestampMs;
    public long timestampNs;
}
