/*
 * Wraps a native engine that fuses accelerometer and gyroscope samples into an orientation
 * estimate. The constructor creates the native side from one GYRO_TYPE_* and one FILTER_TYPE_*
 * value. Samples go in through inputGyroData, and orientation comes back as predicted or smoothed
 * matrices. Every instance call forwards to a native method, logs a nonzero return code and passes
 * that code back unchanged. release frees the native side and finalize calls it if that was never
 * done; the two static helpers transform 9-element matrices without an instance.
 */
package com.melsatra.algorithm;

import android.util.Log;

public class GyroStabilizer {
    private static final String TAG = "GyroStabilizer";

    static {
        // c++_shared is loaded before gyrostabilizer so the shared C++ runtime is already in the
        // process when the stabilizer library loads.
        Log.i(TAG, "load gyro native libs");
        System.loadLibrary("c++_shared");
        System.loadLibrary("gyrostabilizer");
    }

    /**
     * Never written by Java code; only the native methods can set or read it.
     */
    private long mNativeInstance;
    /**
     * Set only after nativeDestroy returns, so finalize knows whether the native side still needs
     * freeing.
     */
    private boolean mReleased;

    public static final int GYRO_TYPE_INS_NANO2_GYRO = 0x0;
    public static final int GYRO_TYPE_INS_NANO1_IPHONE = 0x1;//IOS
    public static final int GYRO_TYPE_INS_AIR_GYRO = 0x2;//air
    public static final int GYRO_TYPE_INS_PRO_GYRO = 0x3;//pro

    public static final int GYRO_TYPE_INS_NANO2_TEST = 0xe;
    public static final int GYRO_TYPE_INS_NANO1_TEST = 0xf;

    public static final int FILTER_TYPE_INS_MAHONY_FILTER = 0;
    public static final int FILTER_TYPE_INS_COMPLEMENT_FILTER = 1;
    public static final int FILTER_TYPE_INS_MADGWICK_FILTER = 2;
    public static final int FILTER_TYPE_INS_KALMAN_FILTER = 3;
    public static final int FILTER_TYPE_INS_CARDBOARD_EKF = 4;
    public static final int FILTER_TYPE_INS_MIXED_FILTER = 5;
    public static final int FILTER_TYPE_INS_AKF_FILTER = 6;

    public GyroStabilizer(int gyroType, int filterType) {
        // Both type codes go to native code unchecked.
        nativeCreate(gyroType, filterType);
    }

    public void release() {
        nativeDestroy();
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Skips a second nativeDestroy when release was already called explicitly.
        if (!mReleased) {
            release();
        }

        super.finalize();
    }

    public int inputGyroData(float[] accel, float[] gyro, double timestamp) {
        int retv = nativeInputGyroData(accel, gyro, timestamp);
        // Zero means success; any other code is logged and handed back to the caller unchanged.
        if (retv != 0) {
            Log.e(TAG, "failed input gyro data: " + retv);
        }
        return retv;
    }

    public int inputGyroData(double[] accel, double[] gyro, double timestamp) {
        int retv = nativeInputGyroDataDouble(accel, gyro, timestamp);
        if (retv != 0) {
            Log.e(TAG, "failed input gyro data: " + retv);
        }
        return retv;
    }

    public int getPredictedMatrix(double[] matrix, double secondsToPredictForward) {
        int retv = nativeGetPredictedMatrix(matrix, secondsToPredictForward);
        if (retv != 0) {
            Log.e(TAG, "failed get predicted matrix: " + retv);
        }
        return retv;
    }

    /**
     * @param matrix receives the 3x3 matrix (9 elements) with yaw rotations removed.
     */
    public int getPredictedMatrixWithoutYawRoation(double[] matrix, double secondsToPredictForward) {
        // The predicted rotation is written into this scratch 9-element buffer first. The caller's
        // matrix is filled only when retv is 0, so on failure it keeps its old contents.
        double[] original = new double[9];
        int retv = getPredictedMatrix(original, secondsToPredictForward);
        if (retv == 0) {
            removeYawRotations(original, matrix);
        }
        return retv;
    }

    public int getSmoothedMatrix(double[] matrix, double timestamp) {
        int retv = nativeGetSmoothedMatrix(matrix, timestamp);
        if (retv != 0) {
            Log.e(TAG, "failed get smoothed matrix: " + retv);
        }
        return retv;
    }

    /**
     * A null inMatrix makes this a silent no-op and leaves outMatrix unchanged; outMatrix itself
     * is not checked here.
     */
    public static void removeYawRotations(double[] inMatrix, double[] outMatrix) {
        if (inMatrix != null) {
            nativeRemoveYawRotations(inMatrix, outMatrix);
        }
    }

    public static void focusedToCameraBaseRotation(double[] inMatrix, double[] outMatrix) {
        // Same null handling as removeYawRotations: null input returns without touching outMatrix.
        if (inMatrix != null) {
            nativeFocusedToCameraBaseRotation(inMatrix, outMatrix);
        }
    }

    private native void nativeCreate(int gyroType, int filterType);

    private native void nativeDestroy();

    private native int nativeInputGyroData(float[] accel, float[] gyro, double timestamp);
    private native int nativeInputGyroDataDouble(double[] accel, double[] gyro, double timestamp);

    private native int nativeGetPredictedMatrix(double[] matrix, double secondsToPredictForward);

    private native int nativeGetSmoothedMatrix(double[] matrix, double timestamp);

    private static native void nativeRemoveYawRotations(double[] inMatrix, double[] outMatrix);

    private static native void nativeFocusedToCameraBaseRotation(double[] inMatrix, double[] outMatrix);

}
