/*
 * Holds one motion sample: a nanosecond and a millisecond timestamp plus acceleration and gyro
 * arrays.
 */
package com.melsatra.minicamera;

/* package */
class GyroField {
    public long sysTimeNs;
    public long timestampMs;
    public float[] accels;
    public float[] gyros;
    public GyroField(long sysTimeNs, long timestampMs, float[] accels, float[] gyros) {
        super();
        this.sysTimeNs = sysTimeNs;
        this.timestampMs = timestampMs;
        // The arrays are cloned, so later changes by the caller do not alter the stored sample; a
        // null array throws NullPointerException here.
        this.accels = accels.clone();
        this.gyros = gyros.clone();
    }
}
