/*
 * Lets frame-driven code pull the gyro sample of the current video frame when it needs it.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Hands the video gyro controllers the gyro sample ("x_y_z") of the frame being shown.
 */
public interface OnVideoGyroGetter {
    String getVideoGyro();
}
