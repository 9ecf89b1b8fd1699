/*
 * Four quarter turns. asInt is the ordinal times 90, so ROTATION_270 gives 270 and the order of
 * the constants must not change.
 */
package com.melsatra.android.gpuimage;

/**
 * Rotation of the texture coordinates of a filter input, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    /**
     * Accepts 0 and 360 as NORMAL; any other value, such as -90 or 45, throws.
     */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 90: return ROTATION_90;
            case 180: return ROTATION_180;
            case 270: return ROTATION_270;
            case 0:
            case 360: return NORMAL;
            default: throw new IllegalStateException(rotation + " is an unknown rotation");
        }
    }
}
