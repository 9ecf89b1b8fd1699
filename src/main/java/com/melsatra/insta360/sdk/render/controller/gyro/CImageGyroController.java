/*
 * Computes a still-image orientation from a stored gyro array whose axes are remapped according to
 * gyroType. Every constructor ends in the two-argument form, and the base class applies the result
 * to holders while enabled.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.extradata.Gyro;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class CImageGyroController extends BaseImageGyroController {

    private Gyro.GyroType gyroType;
    private float[] gyroData;

    /**
     * 使用此构造方法，实际上认为是使用的是 ONE 的初始陀螺仪参数。
     * 后续不要调用此方法
     */
    @Deprecated
    public CImageGyroController(float[] gyro) {
        this(gyro, Gyro.GyroType.ONE);
    }

    public CImageGyroController(float[] gyro, Gyro.GyroType gyroType) {
        this.gyroData = gyro;
        this.gyroType = gyroType;
    }

    public CImageGyroController(Gyro gyro) {
        this(gyro.getGyro(), gyro.getGyroType());
    }

    @Override
    public Quaternion getGyroQuaternion() {
        Vector3 baseVector = new Vector3(0, 0, -1);
        Vector3 currentVector;
        // A null gyroType throws NullPointerException here. ONE reads (-g1, -g2, -g0), and every
        // other type reads (-g2, g0, -g1).
        switch (gyroType) {
            case ONE:
                currentVector = new Vector3(-gyroData[1], -gyroData[2], -gyroData[0]);
                break;
            default:
                currentVector = new Vector3(-gyroData[2], gyroData[0], -gyroData[1]);
                break;
        }
        currentVector.normalize();

        // Rotation from the sample direction to (0,0,-1), the reverse order of
        // AImageGyroController.
        Quaternion diffQuaternion = Quaternion.createFromRotationBetween(currentVector, baseVector);

        // The log reads six entries, so the array must hold at least six values.
        Log.i("gyro222", gyroData[0] + ";" + gyroData[1] + ";" + gyroData[2] + ";" + gyroData[3] + ";" + gyroData[4] + ";" + gyroData[5]);

        return diffQuaternion;
    }

}
