/*
 * Precomputes a stabilization rotation for every gyro sample of a video during construction, then
 * answers per-frame queries by lookup. The constructor loads the gyro track through ARObject when
 * needed and reads the apply flag, time offset and data type. It then feeds all samples, in list
 * order, through one GyroStabilizer and stores each smoothed 3x3 matrix with its shifted time in
 * samples. getMatrix and getNearestMatrix binary-search samples for the entries around a query
 * time, which relies on gyroInfos being in ascending timestamp order. Both return null unless
 * defaultApplied or forceApplied is set and samples is non-empty.
 */
package com.melsatra.insta360.arutils.utils;

import android.os.Looper;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.extradata.protobuf.PBGyroDataType;
import com.melsatra.extradata.protobuf.PBUtils;
import com.melsatra.insta360.arutils.math.RotationConverter;
import com.melsatra.insta360.arutils.math.RotationInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FulldataGyroStabilizerDecoder implements IGyroStabilizerDecoder {

    /**
     * Assigned only when the file has gyro data; otherwise it stays null and samples is never
     * built.
     */
    private List<GyroInfo> gyroInfos;
    // 是否默认应用陀螺仪防抖, 若为 false, 则可通过 forceApply 来强制应用
    private boolean defaultApplied;
    // 是否强制开启陀螺仪防抖, 若开启, 则即使默认不应用, 也会返回防抖矩阵
    private boolean forceApplied;
    // 逐个陀螺仪计算得到的防抖矩阵
    private ArrayList<TimedMatrix> samples;
    /**
     * Subtracted from every raw gyro timestamp before scaling to query time; for ONE files a zero
     * value is replaced by the first sample's timestamp.
     */
    private long timeOffset;
    private String filePath;
    /**
     * Compared against PBGyroDataType values; the air value selects both the axis flip and the
     * stabilizer type in computeStabilizedMatrices.
     */
    private int gyroDataType;

    /**
     * All parsing and the full stabilizer pass run synchronously here, so construction time grows
     * with the sample count; the cost log below measures the pass.
     */
    public FulldataGyroStabilizerDecoder(String path) {
        this.filePath = path;
        ARObject arObject = ARObject.create(path);
        boolean toRelease = false;

        // Parses only when gyro data is not already loaded and the file is local or this is not
        // the main thread; toRelease records that this constructor loaded the data, so only that
        // data is freed at the end.
        if (arObject.getVideoGyroData() == null && (arObject.isLocalFile() || !isMainThread())) {
            arObject.syncParseVideoGyroData();
            toRelease = true;
        } else {
            // Written whenever the parse is skipped, including when gyro data was already loaded.
            Log.e("error", "current thread :" + Thread.currentThread().getName() + " file:" + path);
        }

        if (arObject != null && arObject.hasVideoGyroData()) {
            gyroInfos = PBUtils.toList(arObject.getVideoGyroData());
            defaultApplied = arObject.isVideoGyroApply();
            Log.i("FulldataGyroStabilizer", "gyro data:" + arObject.getVideoGyroData() + " mIsDefaultApplyed:" + defaultApplied);
            timeOffset = arObject.getVideoGyroTimeOffset();
            gyroDataType = arObject.getVideoGyroDataType();
            String cameraType = arObject.getCameraType();
            // With an empty list, computeStabilizedMatrices is skipped and samples stays null, so
            // every query returns null.
            if (gyroInfos.isEmpty()) {
                Log.i("FulldataGyroStabilizer", "gyro infos empty");
            } else {
                // time offset 为 0 时, 使用第一条陀螺仪数据的时间作为 time offset
                if (cameraType.equals("Insta360 ONE")) {
                    if (timeOffset == 0 && !gyroInfos.isEmpty()) {
                        // Example: a ONE file with offset 0 and a first timestamp of 7000 gets
                        // offset 7000, so the first sample maps to query time 0.
                        timeOffset = gyroInfos.get(0).getTimestamp();
                        Log.i("FulldataGyroStabilizer", "Camera type Insta360 ONE, use first gyro timestamp as time offset: " + timeOffset);
                    }
                }
                Log.i("FulldataGyroStabilizer", "gyro item count: " + gyroInfos.size() + ", default apply: " + defaultApplied + ", time offset: " + timeOffset + ", type: " + gyroDataType + " cameraType:" + cameraType + ", first: " + gyroInfos.get(0).getTimestamp());


                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size());
                long startTime = System.nanoTime();
                // Must follow the assignments above, because it reads timeOffset and gyroDataType.
                computeStabilizedMatrices();
                long endTime = System.nanoTime();
                double cost = (endTime - startTime) / 1e6;
                Log.i("FulldataGyroStabilizer", "calculate all gyro data, item count: " + gyroInfos.size() + " complete" + ", cost " + cost + " ms");
            }
        } else {
            Log.i("FulldataGyroStabilizer", "no gyro data");
        }


        // Frees only gyro data that this constructor parsed; the computed samples are kept and
        // need nothing from ARObject afterwards.
        if (toRelease) {
            arObject.releaseVideoGyroData();
        }
    }

    /**
     * Runs once and fills samples with one TimedMatrix per gyro sample, in input order, so its
     * indices match gyroInfos.
     */
    private void computeStabilizedMatrices() {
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
        Log.i("FulldataGyroStabilizer", "gyro data type: " + type);
        // 按照时间戳顺序喂给算法
        GyroStabilizer stabilizer = new GyroStabilizer(type, GyroStabilizer.FILTER_TYPE_INS_AKF_FILTER);
        // These two buffers are overwritten for every sample instead of being reallocated.
        double[] gravity = new double[3];
        double[] rotationRate = new double[3];

        samples = new ArrayList<>(gyroInfos.size());

        for (GyroInfo item : gyroInfos) {
            gravity[0] = item.getGravity_x();
            gravity[1] = item.getGravity_y();
            gravity[2] = item.getGravity_z();

            rotationRate[0] = item.getRotation_x();
            rotationRate[1] = item.getRotation_y();
            rotationRate[2] = item.getRotation_z();

            // For air data the x and z components of both vectors are negated, and y is left
            // unchanged.
            if (gyroDataType == PBGyroDataType.PBGyroDataType_air.getValue()) {
                gravity[0] = -gravity[0];
                gravity[2] = -gravity[2];

                rotationRate[0] = -rotationRate[0];
                rotationRate[2] = -rotationRate[2];
            }

            // Example: timestamp 1500 with offset 1000 gives 500000, which is fed to the
            // stabilizer as 0.5.
            long ptsUs = (item.getTimestamp() - timeOffset) * 1000;
            // A new array is needed for each sample because TimedMatrix keeps this reference; a
            // single shared array would leave every entry holding the last matrix.
            double[] smoothedMatrix = new double[9];

            stabilizer.inputGyroData(gravity, rotationRate, ptsUs / 1e6);
            // Read right after each input, so each stored matrix reflects all samples up to and
            // including this one.
            stabilizer.getSmoothedMatrix(smoothedMatrix, -1);

            samples.add(new TimedMatrix(ptsUs, smoothedMatrix));
        }


        // After the loop only the stored matrices are used, so the native stabilizer is freed
        // here.
        stabilizer.release();
    }

    @Override
    public float[] getMatrix(long ptsUs, boolean drop) {
        float[] matrix = null;
        if ((defaultApplied || forceApplied) && samples != null && samples.size() > 0) {
            // 二分查找
            int start = 0;
            int end = samples.size() - 1;
            int mid;
            // The loop ends on the last index whose timestamp is at most ptsUs, or on 0 if all are
            // later. Example: times [0, 10000, 20000] with ptsUs 15000 give mid 1 (start 1), then
            // mid 2 (end 1), so the result is 1.
            while (start != end) {
                mid = (start + end + 1) / 2;
                if (samples.get(mid).timestamp > ptsUs) {
                    end = mid - 1;
                } else {
                    start = mid;
                }
            }

            int lowerIndex = start;
            // The upper neighbour is clamped to the last index, so at or past the end both indices
            // point to the same sample.
            if (start + 1 < samples.size()) {
                start = start + 1;
            }

            long t1 = samples.get(start).timestamp;
            long t0 = samples.get(lowerIndex).timestamp;

            long duration = t1 - t0;
            // Zero duration occurs with one sample, at the last sample, or with equal timestamps;
            // the lower matrix is then used directly and no division takes place.
            if (duration == 0) {
                matrix = new float[16];
                matrix3x3To4x4(samples.get(lowerIndex).matrix, matrix);
            } else {
                // Continuing the example: (15000 - 10000) / 10000 gives 0.5. Before the first
                // sample t0 is the first time, so the fraction is negative.
                float lerp_t = (float) ((double) (ptsUs - t0) / duration);

                RotationInterpolator interpolator1 = new RotationInterpolator();
                interpolator1.set(RotationConverter.fromMatrix(samples.get(lowerIndex).matrix));

                RotationInterpolator interpolator2 = new RotationInterpolator();
                interpolator2.set(RotationConverter.fromMatrix(samples.get(start).matrix));

                interpolator1.slerp(interpolator2, lerp_t);

                matrix = new float[16];
                interpolator1.toMatrix().copyTo(matrix, false);
            }
        }

        return matrix;
    }

    /**
     * Returns the two bracketing samples as 4x4 matrices with their times, leaving any blending to
     * the caller; both entries are the same sample at or past the last time.
     */
    public StabilizerMatrix[] getNearestMatrix(long ptsUs) {
        StabilizerMatrix[] result = null;
        if ((defaultApplied || forceApplied) && samples != null && samples.size() > 0) {

            // 二分
            int start = 0;
            int end = samples.size() - 1;
            int mid;
            while (start != end) {
                mid = (start + end + 1) / 2;
                if (samples.get(mid).timestamp > ptsUs) {
                    end = mid - 1;
                } else {
                    start = mid;
                }
            }

            int lowerIndex = start;
            if (start + 1 < samples.size()) {
                start = start + 1;
            }

            float[] m1 = new float[16];
            float[] m2 = new float[16];

            matrix3x3To4x4(samples.get(lowerIndex).matrix, m1);
            matrix3x3To4x4(samples.get(start).matrix, m2);

            result = new StabilizerMatrix[2];

            result[0] = new StabilizerMatrix(samples.get(lowerIndex).timestamp, m1);
            result[1] = new StabilizerMatrix(samples.get(start).timestamp, m2);

        }

        return result;
    }

    @Override
    public boolean isDefaultApplyed() {
        return defaultApplied;
    }

    @Override
    public void forceApply(boolean force) {
        // Only the flag changes; samples were computed regardless of defaultApplied, so turning
        // the flag on needs no recomputation.
        forceApplied = force;
    }

    @Override
    public boolean is120FrameOneCameraSource() {
        // Reopens and, if needed, parses the file metadata through MetaUtil on each call.
        return MetaUtil.is120fpsVideo(filePath);
    }

    @Override
    public boolean isInsta360OneCameraSource() {
        return MetaUtil.isVideoOfOne(filePath);
    }

    /**
     * Writes the converted rotation back into the given array and returns that same array; indices
     * outside the 3x3 block are reset to identity values.
     */
    @Override
    public float[] focusedToCameraBaseRotation(float[] matrix4) {
        // 4x4 -> 3x3
        double[] matrix3 = new double[9];
        matrix4x4To3x3(matrix4, matrix3);

        double[] outMatrix3 = new double[9];
        GyroStabilizer.focusedToCameraBaseRotation(matrix3, outMatrix3);

        // 3x3 -> 4x4
        matrix3x3To4x4(outMatrix3, matrix4);
        return matrix4;
    }

    private boolean isMainThread() {
        // True only when the calling thread's Looper is the main Looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * timestamp is the shifted, scaled query time and matrix is the row-ordered 9-element rotation
     * produced by the stabilizer.
     */
    private static class TimedMatrix {
        public long timestamp;
        public double[] matrix;

        TimedMatrix(long timestamp, double[] matrix) {
            this.timestamp = timestamp;
            this.matrix = matrix;
        }
    }

    public static class StabilizerMatrix {
        public long timestamp;
        public float[] matrix;
        StabilizerMatrix(long timestamp, float[] matrix) {
            this.timestamp = timestamp;
            this.matrix = matrix;
        }
    }

    /**
     * Takes indices 0-2, 4-6 and 8-10 of the 4x4 array; the fourth column and the last row are
     * ignored.
     */
    public static void matrix4x4To3x3(float[] matrix4, double[] matrix3) {
        matrix3[0] = matrix4[0]; matrix3[1] = matrix4[1]; matrix3[2] = matrix4[2];
        matrix3[3] = matrix4[4]; matrix3[4] = matrix4[5]; matrix3[5] = matrix4[6];
        matrix3[6] = matrix4[8]; matrix3[7] = matrix4[9]; matrix3[8] = matrix4[10];
    }

    /**
     * Example: 3x3 index 5 lands at 4x4 index 6. Indices 3, 7 and 11-14 are zeroed and index 15 is
     * set to 1, with each double narrowed to float.
     */
    public static void matrix3x3To4x4(double[] matrix3, float[] matrix4) {
        matrix4[0] = (float) matrix3[0];
        matrix4[1] = (float) matrix3[1];
        matrix4[2] = (float) matrix3[2];
        matrix4[3] = 0;

        matrix4[4] = (float) matrix3[3];
        matrix4[5] = (float) matrix3[4];
        matrix4[6] = (float) matrix3[5];
        matrix4[7] = 0;

        matrix4[8] = (float) matrix3[6];
        matrix4[9] = (float) matrix3[7];
        matrix4[10] = (float) matrix3[8];
        matrix4[11] = 0;

        matrix4[12] = 0;
        matrix4[13] = 0;
        matrix4[14] = 0;
        matrix4[15] = 1;
    }
}
