/*
 * Round-trip tests of view-angle conversions: a cover view's rotation, fov and distance go to the
 * online form and back unchanged, and Euler angles taken from a quaternion rebuild the same
 * rotation.
 */
package com.melsatra.insta360.sdk.render.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class ViewAnglesTest {

    @Test
    public void coverViewSurvivesTheOnlineRoundTrip() {
        CoverParametersConverter.LocalParameters local = new CoverParametersConverter.LocalParameters();
        // A rotation of 70 about the axis (1, 2, 0.5), which is not aligned with any axis, so an
        // axis-aligned symmetry cannot make the round trip pass.
        local.matrix = new Quaternion().fromAngleAxis(new Vector3(1, 2, 0.5), 70).toRotationMatrix();
        local.fov = 95;
        local.distance = 300;
        CoverParametersConverter.OnlineParameters online = new CoverParametersConverter.OnlineParameters();
        CoverParametersConverter.convertTo(local, online);
        CoverParametersConverter.LocalParameters back = new CoverParametersConverter.LocalParameters();
        CoverParametersConverter.convertFrom(online, back);

        assertArrayEquals(local.matrix.getDoubleValues(), back.matrix.getDoubleValues(), 1e-9);
        assertEquals(95, back.fov, 0);
        assertEquals(300, back.distance, 0);
    }

    @Test
    public void eulerAnglesGiveTheViewRotationBack() {
        Quaternion q = QuaternionUtils.angleQuaternion(0.3, 1.1, -0.2);
        double[] e = QuaternionUtils.quaternion2euler(q);
        // quaternion2euler returns the angles in a different order than angleQuaternion takes
        // them: the arguments (0.3, 1.1, -0.2) come back as e = {1.1, -0.2, 0.3}.
        assertEquals(1.1, e[0], 1e-9);
        assertEquals(-0.2, e[1], 1e-9);
        assertEquals(0.3, e[2], 1e-9);
        // The rebuilt quaternion takes e in angleQuaternion's order. A dot product of absolute
        // value 1 means the same rotation, since q and -q rotate alike.
        assertEquals(1, Math.abs(QuaternionUtils.angleQuaternion(e[2], e[0], e[1]).dot(q)), 1e-9);
    }
}
