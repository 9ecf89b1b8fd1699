/*
 * Static converters between the local and online cover forms; fov and distance are copied
 * unchanged both ways, and only the rotation changes form.
 */
package com.melsatra.insta360.sdk.render.util;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Converts a cover view between the player's local form (rotation matrix of the holder, field of
 * view, camera distance) and the online form of shared posts (Euler angles x, y, z in degrees,
 * vertical field of view, distance).
 */
public class CoverParametersConverter {

    /**
     * Player-side form; matrix may be null, which convertTo reads as the identity.
     */
    public static class LocalParameters {
        public Matrix4 matrix;
        public double fov;
        public double distance;
    }

    /**
     * euler holds x, y and z in degrees, and convertFrom needs at least three entries.
     */
    public static class OnlineParameters {
        public double[] euler;
        public double fov;
        public double distance;
    }

    /** Online to local: the rotation is Rx(x) * Ry(y) * Rz(z). */
    public static void convertFrom(OnlineParameters from, LocalParameters to) {
        // fromAngleAxis takes degrees, so the angles go in unconverted; the product order gives Rx
        // * Ry * Rz.
        Quaternion q = new Quaternion().fromAngleAxis(Vector3.X, from.euler[0])
                .multiply(new Quaternion().fromAngleAxis(Vector3.Y, from.euler[1]))
                .multiply(new Quaternion().fromAngleAxis(Vector3.Z, from.euler[2]));
        to.matrix = q.toRotationMatrix();
        to.fov = from.fov;
        to.distance = from.distance;
    }

    /** Local to online; an absent matrix is the identity. */
    public static void convertTo(LocalParameters from, OnlineParameters to) {
        double[] m = from.matrix != null ? from.matrix.getDoubleValues() : new Matrix4().getDoubleValues();
        // m = Rx * Ry * Rz (column-major): m[8] = sin(y), m[9] = -sin(x)cos(y), m[10] = cos(x)cos(y),
        // m[4] = -cos(y)sin(z), m[0] = cos(y)cos(z)
        double y = Math.asin(Math.max(-1, Math.min(1, m[8])));
        // The clamp keeps rounding just past ±1 from giving NaN. When sin(y) is ±1, x and z turn
        // about the same axis, so z is set to 0 and x alone is read from m[6] and m[5]. The
        // identity gives {0, 0, 0}.
        double x;
        double z;
        if (Math.abs(m[8]) < 0.999999) {
            x = Math.atan2(-m[9], m[10]);
            z = Math.atan2(-m[4], m[0]);
        } else {
            x = Math.atan2(m[6], m[5]);
            z = 0;
        }
        // Radians go back to degrees, the unit convertFrom takes.
        to.euler = new double[]{Math.toDegrees(x), Math.toDegrees(y), Math.toDegrees(z)};
        to.fov = from.fov;
        to.distance = from.distance;
    }
}
