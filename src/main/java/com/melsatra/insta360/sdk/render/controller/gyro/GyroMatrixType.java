/*
 * Matrix conventions that select sign handling in VideoAntiShakeController.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public enum GyroMatrixType {
    ONE,
    AIR
}
