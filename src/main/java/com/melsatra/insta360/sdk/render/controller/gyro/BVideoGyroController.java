/*
 * Eases the first holder toward the orientation implied by each acceleration string, which is
 * underscore-separated with at least three numeric fields. The fields are remapped as (second,
 * -first, -third) and measured against a captured base vector.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class BVideoGyroController extends BaseVideoGyroController {

    @Override
    public void update(String gyro) {
        // An empty string falls back to the getter's current value.
        if (TextUtils.isEmpty(gyro) && videoGyroGetter != null) {
            gyro = videoGyroGetter.getVideoGyro();
        }
        // When the controller is disabled or the string has no underscore, holder 0 instead moves
        // 10% of the way back to identity per update.
        if (!enabled || TextUtils.isEmpty(gyro) || !gyro.contains("_")) {
            if (getHolder(0) != null) {
                Quaternion quaternion = Quaternion.slerpAndCreate(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
                getHolder(0).setOrientation(quaternion);
            }
            return;
        }

        String[] gyroArr = gyro.split("_");

        if (gyroArr == null || gyroArr.length < 3) {
            return;
        }

        // After setBaseVectorReset, the next sample becomes the base, so that pose maps to
        // identity.
        if (baseVectorReset) {
            baseVector = new Vector3(Float.parseFloat(gyroArr[1]), -Float.parseFloat(gyroArr[0]), -Float.parseFloat(gyroArr[2]));
            baseVector.normalize();
            baseVectorReset = false;
        }

        if (getHolder(0) != null) {
            Quaternion quaternion = accelerationToQuaternion(baseVector, getHolder(0).getOrientation(), gyroArr, 0.1f);
            getHolder(0).setOrientation(quaternion);
        }

    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 baseInstance, Quaternion fromInstance, String[] gyroArr, float slerpFactor) {
        // Non-numeric fields throw NumberFormatException. With slerpFactor 0.1, each call closes a
        // tenth of the remaining rotation, so a steady pose is approached gradually.
        Vector3 current = new Vector3(Float.parseFloat(gyroArr[1]), -Float.parseFloat(gyroArr[0]), -Float.parseFloat(gyroArr[2]));
        current.normalize();
        return Quaternion.slerpAndCreate(fromInstance, Quaternion.createFromRotationBetween(current, baseInstance), slerpFactor);
    }


}
