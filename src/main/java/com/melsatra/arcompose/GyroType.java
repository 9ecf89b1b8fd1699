/*
 * Each constant carries a fixed integer; Unknown maps to -1, the only negative value.
 */
package com.melsatra.arcompose;

/**
 * Camera whose gyro layout a stream carries; value() is the number native code uses.
 */
public enum GyroType {
    Air(0),
    One(1),
    Unknown(-1);

    private final int mValue;

    GyroType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
