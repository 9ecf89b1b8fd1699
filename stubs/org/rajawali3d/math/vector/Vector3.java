/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a 3D vector doing real math. */
package org.rajawali3d.math.vector;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class Vector3 implements Cloneable {
    public enum Axis { X, Y, Z }

    public static final Vector3 X = new Vector3(1, 0, 0);
    public static final Vector3 Y = new Vector3(0, 1, 0);
    public static final Vector3 Z = new Vector3(0, 0, 1);
    public static final Vector3 NEG_X = new Vector3(-1, 0, 0);
    public static final Vector3 NEG_Y = new Vector3(0, -1, 0);
    public double x, y, z;

    public Vector3() {
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 v) {
        this(v.x, v.y, v.z);
    }

    public static Vector3 getAxisVector(Axis axis) {
        switch (axis) {
            case X: return X;
            case Y: return Y;
            default: return Z;
        }
    }

    public Vector3 setAll(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3 setAll(Vector3 v) {
        return setAll(v.x, v.y, v.z);
    }

    public Vector3 add(double x, double y, double z) {
        return setAll(this.x + x, this.y + y, this.z + z);
    }

    public Vector3 subtract(Vector3 v) {
        return setAll(x - v.x, y - v.y, z - v.z);
    }

    /** this = matrix * this (w = 1, no perspective divide). */
    public Vector3 multiply(Matrix4 matrix) {
        return multiply(matrix.getDoubleValues());
    }

    /** this = matrix * this with the perspective divide. */
    public Vector3 project(Matrix4 matrix) {
        double[] m = matrix.getDoubleValues();
        double w = m[3] * x + m[7] * y + m[11] * z + m[15];
        multiply(m);
        // When w is 0 this stub returns the undivided product, unlike Rajawali, whose project
        // divides by w in every case and so gives infinite or NaN coordinates at w = 0.
        return w != 0 && w != 1 ? divide(w) : this;
    }

    public Vector3 multiply(double[] m) {
        double nx = m[0] * x + m[4] * y + m[8] * z + m[12];
        double ny = m[1] * x + m[5] * y + m[9] * z + m[13];
        double nz = m[2] * x + m[6] * y + m[10] * z + m[14];
        return setAll(nx, ny, nz);
    }

    public Vector3 divide(double s) {
        return setAll(x / s, y / s, z / s);
    }

    public Vector3 inverse() {
        return setAll(-x, -y, -z);
    }

    /** Rotates this vector in place by the quaternion. */
    public Vector3 transform(Quaternion q) {
        return setAll(q.multiply(this));
    }

    public double normalize() {
        double len = length();
        if (len != 0 && len != 1) {
            setAll(x / len, y / len, z / len);
        }
        return len;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3 cross(Vector3 v) {
        return setAll(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public static Vector3 crossAndCreate(Vector3 a, Vector3 b) {
        return new Vector3(a).cross(b);
    }

    /** Angle to another vector, in degrees. */
    public double angle(Vector3 v) {
        double d = dot(v) / (length() * v.length());
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, d))));
    }

    @Override
    public Vector3 clone() {
        return new Vector3(this);
    }

    @Override
    public String toString() {
        return "Vector3 <" + x + ", " + y + ", " + z + ">";
    }
}
