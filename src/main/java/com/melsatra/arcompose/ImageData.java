/*
 * Plain mutable holder: all fields are public, with no constructor or checks, so any field may be
 * null or unset.
 */
package com.melsatra.arcompose;

/**
 * One encoded video packet from the camera, with its gyro matrix and time stamp.
 */
public class ImageData {
    public byte[] data;
    public int data_offset;
    public int data_size;
    public byte[] csd;
    public int flags;
    public float[] gyroMatrix;
    public long timestampNs;
}
