/*
 * Wraps one GyroStabilizer for still images: callers push samples in time order through feedGyro
 * and read a predicted matrix from getMatrix. After release the stabilizer is null, so no other
 * method may be called.
 */
package com.melsatra.insta360.arutils.utils;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;

public class ImageGyroStabilizer {
    private int gyroDataType;
    private GyroStabilizer stabilizer;

    public ImageGyroStabilizer(int gyroDataType) {
        // Uses 4 as the second stabilizer argument.
        this(gyroDataType, 4);
    }

    public ImageGyroStabilizer(int gyroDataType, int originOrder) {
        this.gyroDataType = gyroDataType;
        stabilizer = new GyroStabilizer(toStabilizerType(gyroDataType), originOrder);
    }

    /**
     * Maps nano2 to 0, air to 2, and nano or any other value to 1.
     */
    private static int toStabilizerType(int gyroDataType) {
        if (gyroDataType == PBGyroDataType.PBGyroDataType_nano2.getValue()) {
            // Insta360 One
            return 0;
        }
        if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            // Insta360 Air
            return 2;
        }
        if (gyroDataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
            // Insta360 Nano
            return 1;
        }

        // Insta360 Nano, default
        return 1;
    }

    /**
     * Copies the ax, ay, az values into gravity and gx, gy, gz into rotation, then follows the
     * same path as a GyroInfo sample.
     */
    public void feedGyro(Gyro gyro) {
        GyroInfo info = new GyroInfo();
        info.setGravity_x(gyro.getAx());
        info.setGravity_y(gyro.getAy());
        info.setGravity_z(gyro.getAz());

        info.setRotation_x(gyro.getGx());
        info.setRotation_y(gyro.getGy());
        info.setRotation_z(gyro.getGz());

        info.setTimestamp(gyro.getTimestamp());

        feedGyro(info);
    }

    public void feedGyro(GyroInfo item) {
        // New arrays are created on every call, so no buffer is shared between feeds.
        float[] gravity = new float[3];
        float[] rotationRate = new float[3];

        gravity[0] = (float) item.getGravity_x();
        gravity[1] = (float) item.getGravity_y();
        gravity[2] = (float) item.getGravity_z();

        rotationRate[0] = (float) item.getRotation_x();
        rotationRate[1] = (float) item.getRotation_y();
        rotationRate[2] = (float) item.getRotation_z();

        // For air data the x and z components of both vectors are negated.
        if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];

            rotationRate[0] = -rotationRate[0];
            rotationRate[2] = -rotationRate[2];
        }

        // The raw timestamp is divided by 1000.0, with no offset applied.
        double timeInSeconds = item.getTimestamp() / 1000.0;

        stabilizer.inputGyroData(gravity, rotationRate, timeInSeconds);
    }

    public float[] getMatrix() {
        double[] d = new double[9];
        // Fills a 9-element rotation at time argument 0.0 and expands it into a new 4x4 float
        // array.
        stabilizer.getPredictedMatrix(d, 0.0);

        float[] result = new float[16];
        MatrixUtil.matrix3x3To4x4(d, result);
        return result;
    }

    /**
     * Safe to call repeatedly, since the stabilizer is nulled after the first release.
     */
    public void release() {
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }
}
