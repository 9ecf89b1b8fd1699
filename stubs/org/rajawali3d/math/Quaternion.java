/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a rotation quaternion doing real math (angles in degrees). */
package org.rajawali3d.math;

import org.rajawali3d.math.vector.Vector3;

public class Quaternion implements Cloneable, java.io.Serializable {
    public double w, x, y, z;

    public Quaternion() {
        identity();
    }

    public Quaternion(double w, double x, double y, double z) {
        setAll(w, x, y, z);
    }

    public Quaternion(Quaternion q) {
        setAll(q);
    }

    public Quaternion setAll(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Quaternion setAll(Quaternion q) {
        return setAll(q.w, q.x, q.y, q.z);
    }

    public Quaternion identity() {
        return setAll(1, 0, 0, 0);
    }

    public Quaternion fromAngleAxis(Vector3.Axis axis, double angle) {
        return fromAngleAxis(Vector3.getAxisVector(axis), angle);
    }

    public Quaternion fromAngleAxis(Vector3 axis, double angle) {
        Vector3 a = axis.clone();
        if (a.normalize() == 0) {
            return identity();
        }
        double half = Math.toRadians(angle) / 2;
        double s = Math.sin(half);
        return setAll(Math.cos(half), a.x * s, a.y * s, a.z * s);
    }

    /** yaw about Y, pitch about X, roll about Z, in degrees. */
    public Quaternion fromEuler(double yaw, double pitch, double roll) {
        Quaternion qy = new Quaternion().fromAngleAxis(Vector3.Y, yaw);
        Quaternion qx = new Quaternion().fromAngleAxis(Vector3.X, pitch);
        Quaternion qz = new Quaternion().fromAngleAxis(Vector3.Z, roll);
        return setAll(qy.multiply(qx).multiply(qz));
    }

    public Quaternion fromMatrix(Matrix4 matrix) {
        return fromMatrix(matrix.getDoubleValues());
    }

    public Quaternion fromMatrix(double[] m) {
        double trace = m[0] + m[5] + m[10];
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            setAll(0.25 * s, (m[6] - m[9]) / s, (m[8] - m[2]) / s, (m[1] - m[4]) / s);
        } else if (m[0] > m[5] && m[0] > m[10]) {
            double s = Math.sqrt(1.0 + m[0] - m[5] - m[10]) * 2;
            setAll((m[6] - m[9]) / s, 0.25 * s, (m[4] + m[1]) / s, (m[8] + m[2]) / s);
        } else if (m[5] > m[10]) {
            double s = Math.sqrt(1.0 + m[5] - m[0] - m[10]) * 2;
            setAll((m[8] - m[2]) / s, (m[4] + m[1]) / s, 0.25 * s, (m[9] + m[6]) / s);
        } else {
            double s = Math.sqrt(1.0 + m[10] - m[0] - m[5]) * 2;
            setAll((m[1] - m[4]) / s, (m[8] + m[2]) / s, (m[9] + m[6]) / s, 0.25 * s);
        }
        normalize();
        return this;
    }

    /** this = this * q */
    public Quaternion multiply(Quaternion q) {
        return setAll(w * q.w - x * q.x - y * q.y - z * q.z,
                w * q.x + x * q.w + y * q.z - z * q.y,
                w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w);
    }

    public Quaternion multiply(double s) {
        return setAll(w * s, x * s, y * s, z * s);
    }

    /** Rotates a vector by this quaternion, returning a new vector. */
    public Vector3 multiply(Vector3 v) {
        Quaternion p = new Quaternion(0, v.x, v.y, v.z);
        Quaternion r = new Quaternion(this).multiply(p).multiply(new Quaternion(this).conjugate());
        return new Vector3(r.x, r.y, r.z);
    }

    public double dot(Quaternion q) {
        return w * q.w + x * q.x + y * q.y + z * q.z;
    }

    public double length() {
        return Math.sqrt(w * w + x * x + y * y + z * z);
    }

    public double normalize() {
        double len = length();
        if (len != 0 && len != 1) {
            setAll(w / len, x / len, y / len, z / len);
        }
        return len;
    }

    public Quaternion conjugate() {
        return setAll(w, -x, -y, -z);
    }

    /** Returns the inverse as a new quaternion. */
    public Quaternion inverse() {
        double n = w * w + x * x + y * y + z * z;
        return new Quaternion(w / n, -x / n, -y / n, -z / n);
    }

    public double getRotationX() {
        return Math.toDegrees(Math.atan2(2 * (w * x + y * z), 1 - 2 * (x * x + y * y)));
    }

    public double getRotationY() {
        return Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, 2 * (w * y - z * x)))));
    }

    public double getRotationZ() {
        return Math.toDegrees(Math.atan2(2 * (w * z + x * y), 1 - 2 * (y * y + z * z)));
    }

    public double getYaw() {
        return getRotationY();
    }

    public double getPitch() {
        return getRotationX();
    }

    public double getRoll() {
        return getRotationZ();
    }

    public Matrix4 toRotationMatrix() {
        Matrix4 r = new Matrix4();
        toRotationMatrix(r.getDoubleValues());
        return r;
    }

    /** Column-major rotation matrix of this (unit) quaternion. */
    public void toRotationMatrix(double[] m) {
        double xx = x * x, yy = y * y, zz = z * z, xy = x * y, xz = x * z, yz = y * z, wx = w * x, wy = w * y, wz = w * z;
        m[0] = 1 - 2 * (yy + zz);
        m[1] = 2 * (xy + wz);
        m[2] = 2 * (xz - wy);
        m[3] = 0;
        m[4] = 2 * (xy - wz);
        m[5] = 1 - 2 * (xx + zz);
        m[6] = 2 * (yz + wx);
        m[7] = 0;
        m[8] = 2 * (xz + wy);
        m[9] = 2 * (yz - wx);
        m[10] = 1 - 2 * (xx + yy);
        m[11] = 0;
        m[12] = 0;
        m[13] = 0;
        m[14] = 0;
        m[15] = 1;
    }

    public Quaternion slerp(Quaternion end, double t) {
        return setAll(slerpAndCreate(this, end, t));
    }

    public static Quaternion slerpAndCreate(Quaternion q1, Quaternion q2, double t) {
        double cos = q1.dot(q2);
        Quaternion end = new Quaternion(q2);
        if (cos < 0) {
            cos = -cos;
            end.multiply(-1);
        }
        double s1, s2;
        if (cos > 0.9995) {
            s1 = 1 - t;
            s2 = t;
        } else {
            double theta = Math.acos(cos);
            double sin = Math.sin(theta);
            s1 = Math.sin((1 - t) * theta) / sin;
            s2 = Math.sin(t * theta) / sin;
        }
        Quaternion r = new Quaternion(q1.w * s1 + end.w * s2, q1.x * s1 + end.x * s2,
                q1.y * s1 + end.y * s2, q1.z * s1 + end.z * s2);
        r.normalize();
        return r;
    }

    /** The shortest rotation that turns u into v. */
    public static Quaternion createFromRotationBetween(Vector3 u, Vector3 v) {
        Vector3 a = u.clone(), b = v.clone();
        a.normalize();
        b.normalize();
        double d = a.dot(b);
        if (d >= 1 - 1e-9) {
            return new Quaternion();
        }
        if (d <= -1 + 1e-9) {
            Vector3 axis = Vector3.crossAndCreate(Vector3.X, a);
            if (axis.length() < 1e-6) {
                axis = Vector3.crossAndCreate(Vector3.Y, a);
            }
            return new Quaternion().fromAngleAxis(axis, 180);
        }
        Vector3 c = Vector3.crossAndCreate(a, b);
        Quaternion q = new Quaternion(1 + d, c.x, c.y, c.z);
        q.normalize();
        return q;
    }

    @Override
    public Quaternion clone() {
        return new Quaternion(this);
    }

    @Override
    public String toString() {
        return "Quaternion <w, x, y, z>: <" + w + ", " + x + ", " + y + ", " + z + ">";
    }
}
