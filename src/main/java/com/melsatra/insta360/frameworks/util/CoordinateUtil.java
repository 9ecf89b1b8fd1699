/*
 * Turns a camera quaternion into a rotation matrix by extracting Euler angles, reordering and
 * negating them, and rebuilding.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoordinateUtil {
    public static Matrix4 toUVMatrix(Quaternion cameraQuaternion) {
        double[] cameraEulers = QuaternionUtils.quaternion2euler(cameraQuaternion.clone());

        double yaw = Math.toDegrees(cameraEulers[2]);
        double pitch = Math.toDegrees(cameraEulers[0]);
        double roll = Math.toDegrees(cameraEulers[1]);
        // Euler array indices 2, 0 and 1 become yaw, pitch and roll in degrees; all three are
        // negated and passed as yaw, roll, pitch.
        double[] eulers = {-yaw, -roll, -pitch};
        return new Quaternion().fromEuler(eulers[0], eulers[1], eulers[2]).toRotationMatrix();
    }
}
