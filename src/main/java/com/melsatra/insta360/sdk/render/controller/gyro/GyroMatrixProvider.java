/*
 * Supplies a gyro matrix for a given time, plus its matrix type.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

public interface GyroMatrixProvider {

    // 获取陀螺仪矩阵
    float[] getMatrix(double time);

    // 陀螺仪矩阵的类型，不同类型需要不同的处理
    GyroMatrixType getGyroMatrixType();

}
