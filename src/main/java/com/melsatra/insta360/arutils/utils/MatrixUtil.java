/*
 * Converts between row-ordered 3x3 double rotations and 4x4 float arrays that hold the same nine
 * values at indices 0-2, 4-6 and 8-10. These conversions wrap GyroStabilizer's
 * focused-to-camera-base conversion.
 */
package com.melsatra.insta360.arutils.utils;

import com.melsatra.algorithm.GyroStabilizer;

public class MatrixUtil {

    // 3x3 -> 4x4
    public static void matrix3x3To4x4(double[] matrix3, float[] outMatrix4) {
        // Example: 3x3 index 5 lands at 4x4 index 6. Values are narrowed to float, indices 3, 7
        // and 11-14 are zeroed, and index 15 is set to 1.
        outMatrix4[0] = (float) matrix3[0];
        outMatrix4[1] = (float) matrix3[1];
        outMatrix4[2] = (float) matrix3[2];
        outMatrix4[3] = 0;

        outMatrix4[4] = (float) matrix3[3];
        outMatrix4[5] = (float) matrix3[4];
        outMatrix4[6] = (float) matrix3[5];
        outMatrix4[7] = 0;

        outMatrix4[8] = (float) matrix3[6];
        outMatrix4[9] = (float) matrix3[7];
        outMatrix4[10] = (float) matrix3[8];
        outMatrix4[11] = 0;

        outMatrix4[12] = 0;
        outMatrix4[13] = 0;
        outMatrix4[14] = 0;
        outMatrix4[15] = 1;
    }

    // 4x4 -> 3x3
    public static void matrix4x4To3x3(float[] matrix4, double[] outMatrix3) {
        // Indices 3, 7 and 11-15 of the input are ignored.
        outMatrix3[0] = matrix4[0];
        outMatrix3[1] = matrix4[1];
        outMatrix3[2] = matrix4[2];
        outMatrix3[3] = matrix4[4];
        outMatrix3[4] = matrix4[5];
        outMatrix3[5] = matrix4[6];
        outMatrix3[6] = matrix4[8];
        outMatrix3[7] = matrix4[9];
        outMatrix3[8] = matrix4[10];
    }

    /**
     * Overwrites the given array and returns that same array; anything outside the 3x3 block is
     * replaced by identity values.
     */
    public static float[] focusedToCameraBaseRotation(float[] matrix4) {
        // 4x4 -> 3x3
        double[] matrix3 = new double[9];
        matrix4x4To3x3(matrix4, matrix3);

        double[] outMatrix3 = new double[9];
        GyroStabilizer.focusedToCameraBaseRotation(matrix3, outMatrix3);

        // 3x3 -> 4x4
        matrix3x3To4x4(outMatrix3, matrix4);
        return matrix4;
    }
}
