/*
 * Converts between rotation matrices and quaternions; toMatrix assumes a unit quaternion, and
 * fromMatrix assumes a proper rotation matrix.
 */
package com.melsatra.insta360.arutils.math;

/**
 * Rotation conversions. A 3x3 matrix is nine values, row by row; a quaternion is {w, x, y, z}.
 */
public class RotationConverter {

    public static double[] fromMatrix(double[] m) {
        double trace = m[0] + m[4] + m[8];
        double w, x, y, z;
        // A positive trace uses the w formula; otherwise the largest diagonal element picks which
        // component gets 0.25 * s, keeping s away from zero. The identity gives trace 3, s = 4,
        // result {1, 0, 0, 0}.
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            w = 0.25 * s;
            x = (m[7] - m[5]) / s;
            y = (m[2] - m[6]) / s;
            z = (m[3] - m[1]) / s;
        } else if (m[0] > m[4] && m[0] > m[8]) {
            double s = Math.sqrt(1.0 + m[0] - m[4] - m[8]) * 2;
            w = (m[7] - m[5]) / s;
            x = 0.25 * s;
            y = (m[1] + m[3]) / s;
            z = (m[2] + m[6]) / s;
        } else if (m[4] > m[8]) {
            double s = Math.sqrt(1.0 + m[4] - m[0] - m[8]) * 2;
            w = (m[2] - m[6]) / s;
            x = (m[1] + m[3]) / s;
            y = 0.25 * s;
            z = (m[5] + m[7]) / s;
        } else {
            double s = Math.sqrt(1.0 + m[8] - m[0] - m[4]) * 2;
            w = (m[3] - m[1]) / s;
            x = (m[2] + m[6]) / s;
            y = (m[5] + m[7]) / s;
            z = 0.25 * s;
        }
        return new double[]{w, x, y, z};
    }

    public static double[] toMatrix(double[] q) {
        double w = q[0], x = q[1], y = q[2], z = q[3];
        return new double[]{
                1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
                2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
                2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)};
    }
}
