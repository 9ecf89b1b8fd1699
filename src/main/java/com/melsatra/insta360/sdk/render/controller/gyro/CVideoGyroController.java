/*
 * Eases the first holder toward the orientation implied by each underscore-separated acceleration
 * string, remapped as (-first, second, -third). When the controller is disabled or the string is
 * unusable, it eases holder 0 back toward identity instead.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.text.TextUtils;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CVideoGyroController extends BaseVideoGyroController {

    /**
     * Leaves videoGyroGetter null, so empty strings go straight to the identity branch unless
     * setVideoGyroGetter is called.
     */
    public CVideoGyroController() {
    }

    public CVideoGyroController(OnVideoGyroGetter videoGyroGetter) {
        this.videoGyroGetter = videoGyroGetter;
    }

    @Override
    public void update(String gyro) {
        if (TextUtils.isEmpty(gyro) && videoGyroGetter != null) {
            gyro = videoGyroGetter.getVideoGyro();
        }

        // enabled is checked again because update is public and can be called without onUpdate's
        // gate.
        if (enabled && !TextUtils.isEmpty(gyro) && gyro.contains("_")) {
            Insta360Log.i("xym", "gyro:" + gyro);
            String[] gyroArr = gyro.split("_");
            if (gyroArr == null || gyroArr.length < 3) {
                return;
            }
            // The first sample after setBaseVectorReset becomes the base, with the same remapping.
            if (baseVectorReset) {
                baseVector = new Vector3(-Float.parseFloat(gyroArr[0]), Float.parseFloat(gyroArr[1]), -Float.parseFloat(gyroArr[2]));
                baseVector.normalize();
                baseVectorReset = false;
            }
            if (getHolder(0) != null) {
                // Uses QuaternionUtils.accelerationToQuaternionC rather than this class's
                // accelerationToQuaternion override.
                Quaternion quaternion = QuaternionUtils.accelerationToQuaternionC(baseVector, getHolder(0).getOrientation(), gyroArr, 0.1f);
                Insta360Log.i("xym", "result:" + quaternion);
                getHolder(0).setOrientation(quaternion);
            }
        } else if (getHolder(0) != null) {
            // Each call closes 10% of the remaining rotation to identity, so after ten calls about
            // 65% of it is gone.
            Quaternion quaternion = Quaternion.slerpAndCreate(getHolder(0).getOrientation(), new Quaternion(), 0.1f);
            getHolder(0).setOrientation(quaternion);
        }
    }

    @Override
    public Quaternion accelerationToQuaternion(Vector3 baseInstance, Quaternion fromInstance, String[] gyroArr, float slerpFactor) {
        // Rotation from the sample to the base, blended from fromInstance by slerpFactor;
        // non-numeric fields throw NumberFormatException.
        Vector3 current = new Vector3(-Float.parseFloat(gyroArr[0]), Float.parseFloat(gyroArr[1]), -Float.parseFloat(gyroArr[2]));
        current.normalize();
        return Quaternion.slerpAndCreate(fromInstance, Quaternion.createFromRotationBetween(current, baseInstance), slerpFactor);
    }


}
