/*
 * Receives one gyro matrix per update; null means fetch one.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public interface OnGyroDecodeGetter {
    void onUpdate(float[] floats);
}
