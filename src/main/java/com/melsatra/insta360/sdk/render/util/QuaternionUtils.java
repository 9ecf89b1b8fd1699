/*
 * Converts between view quaternions and yaw, pitch and roll in radians, and builds a smoothed tilt
 * correction from a three-value gyro string split into parts.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Euler angle helpers of the view: angles in radians, the rotation being Ry(yaw) * Rx(pitch) * Rz(roll).
 */
public class QuaternionUtils {

    /** The rotation of pitch x, yaw y and roll z (radians). */
    public static Quaternion angleQuaternion(double x, double y, double z) {
        // fromAngleAxis takes degrees, so the radian inputs are converted; the product order gives
        // Ry * Rx * Rz.
        return new Quaternion().fromAngleAxis(Vector3.Y, Math.toDegrees(y))
                .multiply(new Quaternion().fromAngleAxis(Vector3.X, Math.toDegrees(x)))
                .multiply(new Quaternion().fromAngleAxis(Vector3.Z, Math.toDegrees(z)));
    }

    /** {yaw, roll, pitch} in radians, so that angleQuaternion(e[2], e[0], e[1]) gives q back. */
    public static double[] quaternion2euler(Quaternion q) {
        // Normalised on a copy, so the matrix is a pure rotation and the caller's quaternion is
        // left unchanged.
        Quaternion n = q.clone();
        n.normalize();
        double[] m = n.toRotationMatrix().getDoubleValues();
        // m = Ry * Rx * Rz (column-major): m[9] = -sin(pitch), m[8] = sin(yaw)cos(pitch),
        // m[10] = cos(yaw)cos(pitch), m[1] = cos(pitch)sin(roll), m[5] = cos(pitch)cos(roll)
        double pitch = Math.asin(Math.max(-1, Math.min(1, -m[9])));
        double yaw;
        double roll;
        // The clamp above keeps asin defined under rounding. Near pitch ±90 degrees, yaw and roll
        // turn about one axis, so roll is set to 0 and yaw is read from m[2] and m[0]; the
        // identity gives {0, 0, 0}.
        if (Math.abs(m[9]) < 0.999999) {
            yaw = Math.atan2(m[8], m[10]);
            roll = Math.atan2(m[1], m[5]);
        } else {
            yaw = Math.atan2(-m[2], m[0]);
            roll = 0;
        }
        // The order is yaw, roll, pitch, not the argument order of angleQuaternion.
        return new double[]{yaw, roll, pitch};
    }

    /** The rotation that turns the measured gravity (gyroArr "x_y_z") back onto the base vector, smoothed. */
    public static Quaternion accelerationToQuaternionC(Vector3 baseInstance, Quaternion fromInstance, String[] gyroArr,
                                                       float slerpFactor) {
        // gyroArr needs three entries that parse as floats, or Float.parseFloat throws; X and Z
        // are negated, and the vector is normalised so only its direction counts.
        Vector3 current = new Vector3(-Float.parseFloat(gyroArr[0]), Float.parseFloat(gyroArr[1]),
                -Float.parseFloat(gyroArr[2]));
        current.normalize();
        // slerpFactor 0 keeps fromInstance and 1 gives the full correction; 0.1 moves a tenth of
        // the way on each call.
        return Quaternion.slerpAndCreate(fromInstance, Quaternion.createFromRotationBetween(current, baseInstance),
                slerpFactor);
    }
}
