/*
 * Holds one quaternion, starting as the identity {1, 0, 0, 0}; set copies a new one in, slerp
 * replaces it with a blend toward another instance, and toMatrix turns the current value into a
 * Matrix3.
 */
package com.melsatra.insta360.arutils.math;

/**
 * Spherical linear interpolation between rotations given as quaternions {w, x, y, z}.
 */
public class RotationInterpolator {
    private double[] mQuaternion = {1, 0, 0, 0};

    public void set(double[] quaternion) {
        mQuaternion = quaternion.clone();
    }

    /**
     * Moves this rotation the fraction t of the way to other, along the shorter arc.
     */
    public void slerp(RotationInterpolator other, float t) {
        double[] a = mQuaternion;
        double[] b = other.mQuaternion.clone();
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        // q and -q are the same rotation; flipping b when the dot product is negative makes the
        // blend take the shorter arc.
        if (dot < 0) {
            dot = -dot;
            for (int i = 0; i < 4; i++) {
                b[i] = -b[i];
            }
        }
        double wa, wb;
        // Nearly identical rotations make sin(theta) tiny, so plain linear weights are used
        // instead and the later normalization corrects the length.
        if (dot > 0.9995) {
            wa = 1 - t;
            wb = t;
        } else {
            double theta = Math.acos(dot);
            double sin = Math.sin(theta);
            wa = Math.sin((1 - t) * theta) / sin;
            wb = Math.sin(t * theta) / sin;
        }
        double[] result = new double[4];
        // Normalizing keeps the result a unit quaternion; t = 0 returns a and t = 1 returns b,
        // possibly negated.
        double norm = 0;
        for (int i = 0; i < 4; i++) {
            result[i] = wa * a[i] + wb * b[i];
            norm += result[i] * result[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < 4; i++) {
            result[i] /= norm;
        }
        mQuaternion = result;
    }

    public Matrix3 toMatrix() {
        return new Matrix3(RotationConverter.toMatrix(mQuaternion));
    }

    public static class Matrix3 {
        private final double[] mValues;

        Matrix3(double[] values) {
            mValues = values;
        }

        /**
         * Writes the rotation as a 4x4 matrix with no translation, in the same array order as the
         * nine values, or transposed.
         */
        public void copyTo(float[] matrix4, boolean transpose) {
            // matrix4 needs at least 16 elements; without transpose entry (0, 1) takes mValues[1],
            // with it mValues[3].
            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++) {
                    matrix4[r * 4 + c] = r < 3 && c < 3
                            ? (float) mValues[transpose ? c * 3 + r : r * 3 + c] : (r == c ? 1 : 0);
                }
            }
        }
    }
}
