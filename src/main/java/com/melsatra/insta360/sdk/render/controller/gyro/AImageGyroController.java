/*
 * Derives a still-image orientation from a stored gyro array of at least six values. Elements 5, 3
 * and 4, with the middle one negated, form a direction, and the rotation from (0,0,-1) to it is
 * what the base class applies to holders.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

class AImageGyroController extends BaseImageGyroController {
    private float[] gyroData = null;

    @Override
    public Quaternion getGyroQuaternion() {
        Vector3 baseVector = new Vector3(0, 0, -1);
        Vector3 currentVector = new Vector3(gyroData[5], -gyroData[3], gyroData[4]);
        currentVector.normalize();

        Quaternion diffQuaternion = Quaternion.createFromRotationBetween(baseVector, currentVector);

        Log.i("gyro222", gyroData[0] + ";" + gyroData[1] + ";" + gyroData[2] + ";" + gyroData[3] + ";" + gyroData[4] + ";" + gyroData[5]);

        return diffQuaternion;
    }

    /**
     * Returns a new array holding the negated inputs.
     */
    public static float[] convertNanoGyro(float x, float y, float z) {
        return new float[]{-x, -y, -z};
    }

    public AImageGyroController(float[] gyroData) {
        this.gyroData = gyroData;
    }


}
