/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a 4x4 matrix, column-major, doing real math. */
package org.rajawali3d.math;

import org.rajawali3d.math.vector.Vector3;

public class Matrix4 implements Cloneable, java.io.Serializable {
    private final double[] m = new double[16];
    private final float[] f = new float[16];

    public Matrix4() {
        identity();
    }

    public Matrix4(Matrix4 other) {
        setAll(other);
    }

    public Matrix4(double[] values) {
        setAll(values);
    }

    public Matrix4(float[] values) {
        setAll(values);
    }

    public Matrix4 identity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1 : 0;
        }
        return this;
    }

    public Matrix4 zero() {
        for (int i = 0; i < 16; i++) {
            m[i] = 0;
        }
        return this;
    }

    public Matrix4 setAll(Matrix4 other) {
        System.arraycopy(other.m, 0, m, 0, 16);
        return this;
    }

    public Matrix4 setAll(double[] values) {
        System.arraycopy(values, 0, m, 0, 16);
        return this;
    }

    public Matrix4 setAll(float[] values) {
        for (int i = 0; i < 16; i++) {
            m[i] = values[i];
        }
        return this;
    }

    /** this = this * other */
    public Matrix4 multiply(Matrix4 other) {
        return setAll(mul(m, other.m));
    }

    /** this = other * this */
    public Matrix4 leftMultiply(Matrix4 other) {
        return setAll(mul(other.m, m));
    }

    /** Element-wise product (used with +-1 masks to flip signs). */
    public Matrix4 dotMultiply(Matrix4 other) {
        for (int i = 0; i < 16; i++) {
            m[i] *= other.m[i];
        }
        return this;
    }

    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    s += a[k * 4 + row] * b[col * 4 + k];
                }
                r[col * 4 + row] = s;
            }
        }
        return r;
    }

    public Matrix4 transpose() {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[i * 4 + j] = m[j * 4 + i];
            }
        }
        return setAll(r);
    }

    public Matrix4 inverse() {
        double[] inv = cofactors();
        double det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        if (det == 0) {
            throw new IllegalStateException("Matrix is singular and cannot be inverted");
        }
        for (int i = 0; i < 16; i++) {
            inv[i] /= det;
        }
        return setAll(inv);
    }

    private double[] cofactors() {
        double[] inv = new double[16];
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
        return inv;
    }

    public Matrix4 setTranslation(double x, double y, double z) {
        m[12] = x;
        m[13] = y;
        m[14] = z;
        return this;
    }

    public Vector3 getTranslation() {
        return new Vector3(m[12], m[13], m[14]);
    }

    public Matrix4 scale(double x, double y, double z) {
        return multiply(new Matrix4(new double[]{x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1}));
    }

    public Matrix4 scale(Vector3 v) {
        return scale(v.x, v.y, v.z);
    }

    public Matrix4 rotate(Quaternion q) {
        return multiply(q.toRotationMatrix());
    }

    public Matrix4 rotate(Vector3 axis, double angle) {
        return rotate(new Quaternion().fromAngleAxis(axis, angle));
    }

    public Matrix4 rotate(Vector3.Axis axis, double angle) {
        return rotate(Vector3.getAxisVector(axis), angle);
    }

    /** Rotates the vector in place by the rotation part of this matrix (no translation). */
    public Vector3 rotateVector(Vector3 v) {
        double x = m[0] * v.x + m[4] * v.y + m[8] * v.z;
        double y = m[1] * v.x + m[5] * v.y + m[9] * v.z;
        double z = m[2] * v.x + m[6] * v.y + m[10] * v.z;
        return v.setAll(x, y, z);
    }

    public Matrix4 setToPerspective(double near, double far, double fov, double aspect) {
        zero();
        double f = 1.0 / Math.tan(Math.toRadians(fov) / 2.0);
        m[0] = f / aspect;
        m[5] = f;
        m[10] = (far + near) / (near - far);
        m[11] = -1;
        m[14] = 2 * far * near / (near - far);
        return this;
    }

    public Matrix4 setToOrthographic(double left, double right, double bottom, double top, double near, double far) {
        identity();
        m[0] = 2 / (right - left);
        m[5] = 2 / (top - bottom);
        m[10] = -2 / (far - near);
        m[12] = -(right + left) / (right - left);
        m[13] = -(top + bottom) / (top - bottom);
        m[14] = -(far + near) / (far - near);
        return this;
    }

    public double[] getDoubleValues() {
        return m;
    }

    public float[] getFloatValues() {
        for (int i = 0; i < 16; i++) {
            f[i] = (float) m[i];
        }
        return f;
    }

    @Override
    public Matrix4 clone() {
        return new Matrix4(this);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(m);
    }
}
