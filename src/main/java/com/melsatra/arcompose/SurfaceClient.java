/*
 * Supplies per-frame image info: nanosecond timestamp plus optional gyro matrix.
 */
package com.melsatra.arcompose;

public interface SurfaceClient {
    ImageInfo getImageInfo();

    class ImageInfo {
        public long timestampNs;
        public float[] gyroMatrix;
    }
}
