/*
 * Computes a stabilization matrix for each frame on demand by streaming gyro samples into a
 * GyroStabilizer as playback advances. The constructor only reads the gyro list, apply flag,
 * offset and data type, and feedGyro creates the native stabilizer lazily. getMatrix keeps
 * lastPtsUs, nextGyroIndex and cachedMatrix between calls. A repeated time returns the cache, and
 * a forward step of at most 400000 feeds only the samples up to the new time. Any backward step or
 * larger jump drops the stabilizer and replays the samples from 100000 before the target. None of
 * this state is synchronized.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;

import java.util.List;

public class GyroStabilizerDecoder implements IGyroStabilizerDecoder {

    private List<GyroInfo> gyroInfos;
    // 算法
    private GyroStabilizer stabilizer;
    // 是否默认应用陀螺仪防抖, 若为 false, 则可通过 forceApply 来强制应用
    private boolean defaultApplied;
    // 是否强制开启陀螺仪防抖, 若开启, 则即使默认不应用, 也会计算防抖矩阵
    private boolean forceApplied;
    // 缓存重力加速度 - 绕轴旋转数据, 用来喂给算法
    private float[] gravity = new float[3];
    private float[] rotationRate = new float[3];
    // 用来接收计算得到的防抖角度转换矩阵
    private double[] smoothedMatrix = new double[9];
    /**
     * Starting at Long.MAX_VALUE forces the first getMatrix call down the seek path, since any
     * smaller ptsUs is below it.
     */
    private long lastPtsUs = Long.MAX_VALUE;
    /**
     * Only ever copied into; getMatrix hands out clones, so callers cannot change the cache.
     */
    private final float[] cachedMatrix = new float[16];

    private long timeOffset;
    /**
     * Index of the next sample not yet fed; set to a real index only by the seek path in
     * getMatrix.
     */
    private int nextGyroIndex = -1;
    private String filePath;
    /**
     * Set once by releaseStabilizer; flush leaves it unset, so a later feedGyro can create a new
     * stabilizer.
     */
    private boolean released;
    private int gyroDataType;

    /**
     * Unlike the precomputing variant, this constructor also parses the general metadata when it
     * is missing and this is not the main thread.
     */
    public GyroStabilizerDecoder(String path) {
        long startTime = System.nanoTime();
        this.filePath = path;
        ARObject arObject = ARObject.create(path);
        if (!arObject.hasExtraMetaData() && !isMainThread()) {
            arObject.syncParse();
        }
        boolean toRelease = false;
        // toRelease marks gyro data that this constructor loaded, so only that data is freed at
        // the end.
        if (arObject.getVideoGyroData() == null && (arObject.isLocalFile() || !isMainThread())) {
            arObject.syncParseVideoGyroData();
            toRelease = true;
        } else {
            Log.e("error", "current thread :" + Thread.currentThread().getName() + " file:" + path);
        }

        long endTime = System.nanoTime();
        // Elapsed time in seconds, covering the metadata and gyro parsing above.
        double cost = (endTime - startTime) / 1e9;
        Log.i("GyroStabilizerDecoder", String.format("parse gyro data cost: %.3fs", cost));
        // Defaults to an empty string, so the ONE comparison below is made on a non-null value.
        String cameraType = "";
        if (arObject != null && arObject.getCameraType() != null) {
            cameraType = arObject.getCameraType();
        }

        if (arObject != null && arObject.hasVideoGyroData()) {
            gyroInfos = PBUtils.toList(arObject.getVideoGyroData());
            defaultApplied = arObject.isVideoGyroApply();
            Log.i("GyroStabilizerDecoder", "gyro data:" + arObject.getVideoGyroData() + " mIsDefaultApplyed:" + defaultApplied);
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();

            // time offset 为 0 时, 使用第一条陀螺仪数据的时间作为 time offset
            if (cameraType.equals("Insta360 ONE")) {
                if (timeOffset == 0 && !gyroInfos.isEmpty()) {
                    // Example: offset 0 and a first timestamp of 7000 give offset 7000, so
                    // toGyroTime maps that sample to 0.
                    timeOffset = gyroInfos.get(0).getTimestamp();
                    Log.i("GyroStabilizerDecoder", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
                }
            }
            // forceApplied starts equal to defaultApplied, and it is cleared for an empty list so
            // getMatrix skips that case unless defaultApplied is set.
            forceApplied = defaultApplied;
            if (gyroInfos.isEmpty()) {
                forceApplied = false;
                Log.i("GyroStabilizerDecoder", "gyro infos empty");
            } else {
                Log.i("GyroStabilizerDecoder", "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplied + ", time offset: " + timeOffset + ", type: " + gyroDataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());
            }
        } else {
            Log.i("GyroStabilizerDecoder", "no gyro data");
        }


        if (toRelease) {
            arObject.releaseVideoGyroData();
        }
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Guarded by released so the native release runs at most once; finalize is its only caller.
     */
    private void releaseStabilizer() {
        if (!released) {
            released = true;
            if (stabilizer != null) {
                stabilizer.release();
                stabilizer = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        releaseStabilizer();
        super.finalize();
    }

    /**
     * Shifts by the offset and multiplies by 1000. Example: timestamp 2500 with offset 2000 gives
     * 500000.
     */
    private long toGyroTime(long ptsUs) {
        return (ptsUs - timeOffset) * 1000;
    }

    /**
     * Inverse of toGyroTime; integer division drops any remainder below 1000, so 500999 with
     * offset 2000 gives 2500.
     */
    private long toPtsUs(long gyroTime) {
        return gyroTime / 1000 + timeOffset;
    }

    /**
     * Discards all filter state; the next feedGyro builds a fresh stabilizer from the current type
     * settings.
     */
    private void flush() {
        Log.i("GyroStabilizerDecoder", "flush");
        if (stabilizer != null) {
            stabilizer.release();
            stabilizer = null;
        }
    }

    @Override
    public boolean is120FrameOneCameraSource() {
        return MetaUtil.is120fpsVideo(filePath);
    }

    @Override
    public boolean isInsta360OneCameraSource() {
        return MetaUtil.isVideoOfOne(filePath);
    }

    private static void toMatrix3x3(float[] matrix4, double[] matrix3) {
        // 4x4 -> 3x3
        MatrixUtil.matrix4x4To3x3(matrix4, matrix3);
    }

    @Override
    public float[] focusedToCameraBaseRotation(float[] matrix4) {
        // 4x4 -> 3x3
        double[] matrix3 = new double[9];
        toMatrix3x3(matrix4, matrix3);

        double[] outMatrix3 = new double[9];
        GyroStabilizer.focusedToCameraBaseRotation(matrix3, outMatrix3);

        // 3x3 -> 4x4
        toMatrix4x4(outMatrix3, matrix4);
        return matrix4;
    }

    /**
     * Creates the stabilizer on first use after construction or a flush, then feeds one sample.
     */
    private void feedGyro(GyroInfo item) {
        // 算法初始化
        if (stabilizer == null) {
            int type;
            // The ONE check reopens the file metadata through MetaUtil and takes precedence over
            // gyroDataType.
            if (isInsta360OneCameraSource()) {
                // Insta360 One
                type = GyroStabilizer.GYRO_TYPE_INS_NANO2_GYRO;
            } else {
                if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                    // Insta360 Air
                    type = GyroStabilizer.GYRO_TYPE_INS_AIR_GYRO;
                } else if (gyroDataType == PBGyroDataType.PBGyroDataType_nano.getValue()) {
                    // Insta360 Nano
                    type = GyroStabilizer.GYRO_TYPE_INS_NANO1_IPHONE;
                } else {
                    // Insta360 Nano, default
                    type = GyroStabilizer.GYRO_TYPE_INS_NANO1_IPHONE;
                }
            }
            stabilizer = new GyroStabilizer(type, GyroStabilizer.FILTER_TYPE_INS_AKF_FILTER);
        }

        gravity[0] = (float) item.getGravity_x();
        gravity[1] = (float) item.getGravity_y();
        gravity[2] = (float) item.getGravity_z();

        rotationRate[0] = (float) item.getRotation_x();
        rotationRate[1] = (float) item.getRotation_y();
        rotationRate[2] = (float) item.getRotation_z();

        // For air data the x and z components of both vectors are negated, and y is left
        // unchanged.
        if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
            gravity[0] = -gravity[0];
            gravity[2] = -gravity[2];

            rotationRate[0] = -rotationRate[0];
            rotationRate[2] = -rotationRate[2];
        }

        // Uses the raw timestamp without the offset, so the time passed to buildSmoothedMatrix
        // must be on the same unshifted scale.
        double timeInSeconds = item.getTimestamp() / 1000.0;

        stabilizer.inputGyroData(gravity, rotationRate, timeInSeconds);
    }

    /**
     * Reuses the smoothedMatrix field as scratch space but returns a new 4x4 array each call,
     * since the result is also copied into the cache.
     */
    private float[] buildSmoothedMatrix(double timestampInMilliseconds) {
        stabilizer.getSmoothedMatrix(smoothedMatrix, timestampInMilliseconds);
        float[] matrix = new float[16];
        toMatrix4x4(smoothedMatrix, matrix);
        return matrix;
    }

    /**
     * Returns the last index whose converted time is at most ptsUs, or 0 when every sample is
     * later; the list must be non-empty because end starts at size - 1.
     */
    private int findGyroIndex(long ptsUs) {
        int start = 0;
        int end = gyroInfos.size() - 1;
        while (start != end) {
            int mid = (start + end + 1) / 2;
            if (toGyroTime(gyroInfos.get(mid).getTimestamp()) > ptsUs) {
                end = mid - 1;
            } else {
                start = mid;
            }
        }
        return start;
    }

    @Override
    public float[] getMatrix(long ptsUs, boolean drop) {
        float[] matrix = null;
        if (forceApplied || defaultApplied) {
            if (gyroInfos != null && !gyroInfos.isEmpty()) {
                // A clone is returned so the caller can modify the result without altering
                // cachedMatrix.
                if (ptsUs == lastPtsUs) {
                    matrix = cachedMatrix.clone();
                } else {
                    // On the first call lastPtsUs + 400000 overflows to a negative value, which
                    // also sends that call through this branch.
                    if (ptsUs < lastPtsUs || ptsUs > lastPtsUs + 400000) {
                        // seek 之后, 重新先喂一遍之前的数据
                        Log.i("GyroStabilizerDecoder", "flush... previous ptsUs: " + lastPtsUs + ", cur: " + ptsUs);
                        flush();
                        // Example: a seek to 1000000 replays every sample whose converted time
                        // lies between 900000 and 1000000.
                        int startGyroIndex = findGyroIndex(ptsUs - 100000);
                        int endGyroIndex = findGyroIndex(ptsUs);

                        for (int i = startGyroIndex; i < endGyroIndex; ++i) {
                            feedGyro(gyroInfos.get(i));
                        }

                        // The end sample is fed even when it is also the start, so at least one
                        // feedGyro runs and the stabilizer exists before buildSmoothedMatrix.
                        feedGyro(gyroInfos.get(endGyroIndex));
                        // Example: with offset 2000 and ptsUs 500000, toPtsUs gives 2500 and the
                        // stabilizer is asked at 2.5, the same scale feedGyro uses for raw
                        // timestamp 2500.
                        matrix = buildSmoothedMatrix(toPtsUs(ptsUs) / 1000.0);
                        nextGyroIndex = endGyroIndex + 1;
                    } else {
                        // 连续播放时增量处理
                        while (true) {
                            // Past the last sample no matrix is built and the result stays null.
                            if (nextGyroIndex >= gyroInfos.size()) {
                                break;
                            }

                            GyroInfo info = gyroInfos.get(nextGyroIndex);
                            long infoPtsUs = toGyroTime(info.getTimestamp());
                            if (infoPtsUs > ptsUs) {
                                matrix = buildSmoothedMatrix(toPtsUs(ptsUs) / 1000.0);
                                break;
                            } else {
                                feedGyro(info);
                            }
                            // Advanced only after a sample is fed; the break above leaves the
                            // first later sample for the next call.
                            ++nextGyroIndex;
                        }
                    }
                    // A null result leaves lastPtsUs and the cache unchanged.
                    if (matrix == null) {
                        Log.w("GyroStabilizerDecoder", "no matrix at ptsUs: " + ptsUs);
                    } else {
                        lastPtsUs = ptsUs;
                        System.arraycopy(matrix, 0, cachedMatrix, 0, matrix.length);
                    }
                }
            }
        }

        return matrix;
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplied;
    }

    @Override
    public void forceApply(boolean force) {
        Log.i("GyroStabilizerDecoder", "forceApply: " + force);
        // Without gyro data the request is ignored, so forceApplied stays false.
        if (gyroInfos == null || gyroInfos.isEmpty()) {
            Log.w("GyroStabilizerDecoder", "no gyro data");
        } else {
            forceApplied = force;
        }
    }

    private static void toMatrix4x4(double[] matrix3, float[] matrix4) {
        MatrixUtil.matrix3x3To4x4(matrix3, matrix4);
    }
}
