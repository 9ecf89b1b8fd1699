/*
 * Turns a stream of gyro and accelerometer samples into time-stamped stabilization rotations, and
 * can record the samples against a first video frame. Callers post work to one HandlerThread,
 * which handles sample batches, record start and stop, the matrix toggle and rebase-matrix changes
 * in posting order. getStabilizerMatrix and getLatestIDRGyro read the shared lists from any thread
 * under locks. Each fed sample may be rotated by the rebase matrix and passed to GyroStabilizer,
 * and its smoothed 3x3 result is widened to 4x4 and stored in a bounded, time-ordered MatrixList
 * that interpolates between neighbours by quaternion slerp. Outside recording the newest samples
 * sit in a 400-item cache that is replayed when recording starts. After release no method that
 * posts a message may be called.
 */
package com.melsatra.onecamera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class OneStabilizer {

    private static final String TAG = "OneStabilizer";

    private static final int MSG_START_DUMP_DATA = 3;
    private static final int MSG_STOP_DUMP_DATA = 4;
    private static final int MSG_START_RECORD_GYRO = 5;
    private static final int MSG_STOP_RECORD_GYRO = 6;
    private static final int MSG_CALCULATE_MATRIX = 8;
    private static final int MSG_UPDATE_GYRO_REBASE_MATRIX = 9;
    private static final int MSG_FEED_GYRO_DATA = 10;

    /**
     * cached gryo data, max cached 400, support IDR
     */
    private LinkedList<OneGyroField> mLatestGryoData = new LinkedList<OneGyroField>();

    /**
     * Cap on mLatestGryoData: adding a 401st sample removes the oldest, so at most 400 remain.
     */
    private static final int MAX_CACHE_ITEMS = 400;

    /**
     * leading gyro duration before first frame
     */
    private static final long LEADING_DURATION_NS = (long) 0.2e9;

    /**
     * Samples for the current recording: created on the caller thread in startRecordGyro, filled
     * on the handler thread, and handed back and cleared by stopRecordGyro.
     */
    private OneGyroDataCollection mRecordResult;
    /**
     * Samples whose timestamp is below this value are not recorded.
     */
    private long mFirstFrameNs;
    /**
     * Caller-thread flag for an open recording; mRecording is the handler-thread flag, set only
     * when the start message runs.
     */
    private boolean mRecordStarted;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private boolean mReleased;
    private OneStabilizer.MatrixList mMatrixList;
    /**
     * Set on the handler thread. While false, fed samples skip GyroStabilizer and no matrices are
     * stored.
     */
    private boolean mCalculateMatrix;
    private GyroStabilizer mGyroStabilizer;
    /**
     * Written on the calling thread in calculateMatrix and read on the handler thread for each fed
     * sample.
     */
    private boolean mWithoutYawRotation;

    private boolean mDumpDataStarted;
    private FileOutputStream mDumpFos;
    private PrintStream mPrintStream;
    private boolean mRecording;
    private boolean bFirstGyroTS;

    /**
     * Row-major 3x3 matrix of nine floats used to rotate sample axes; null means samples are used
     * as received.
     */
    private float[] mGyroRebaseMatrix;

    public OneStabilizer(Context context, float[] gyroRebaseMatrix) {

        if (gyroRebaseMatrix != null) {
            // Cloned so later changes to the caller's array do not alter the stored matrix.
            this.mGyroRebaseMatrix = gyroRebaseMatrix.clone();
            Log.i(TAG, "gyro rebase matrix: " + Arrays.toString(gyroRebaseMatrix));
        }

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // Holds up to 1000 smoothed matrices and drops the oldest beyond that.
        mMatrixList = new OneStabilizer.MatrixList(1000);
        mGyroStabilizer = new GyroStabilizer(GyroStabilizer.GYRO_TYPE_INS_NANO2_GYRO, GyroStabilizer.FILTER_TYPE_INS_AKF_FILTER);
        // The handler is bound to the thread's looper, so every on* method runs on that one
        // thread, one message at a time.
        mHandler = new OneStabilizer.StabilizerHandler(mHandlerThread.getLooper(), this);
    }

    public void setMsgFeedGyroData(LinkedList<OneGyroField> gyroList) {
        // The list is passed by reference and read later on the handler thread, so the caller
        // should not change it after posting.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FEED_GYRO_DATA, gyroList));
    }

    public void calculateMatrix(boolean calculate, boolean withoutYawRotation) {
        if (calculate) {
            // Turning calculation off keeps the previous yaw setting; only turning it on replaces
            // it.
            mWithoutYawRotation = withoutYawRotation;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CALCULATE_MATRIX, calculate ? 1 : 0, 0));
    }

    private void onCalculateMatrix(boolean calculate) {
        mCalculateMatrix = calculate;
        if (!calculate) {
            Log.i(TAG, "clear cached matrix");
            // With the matrices cleared, getStabilizerMatrix returns false for every time until
            // samples are fed again with calculation on.
            mMatrixList.clear();
        }
    }

    public void updateGyroRebaseMatrix(float[] mat) {
         // Blocks until the handler thread has stored the new matrix, so batches posted after this
         // call returns are rotated with it.
         TaskWaiter waiter = new TaskWaiter();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_GYRO_REBASE_MATRIX, new Object[]{mat, waiter}));
        waiter.await();
    }

    private void onUpdateGyroRebaseMatrix(float[] mat) {
        if (mat != null) {
            this.mGyroRebaseMatrix = mat.clone();
        } else {
            mGyroRebaseMatrix = null;
        }
    }

    public void release() {
        if (!mReleased) {

            if (mRecordStarted) {
                Log.w(TAG, "release record: recording not stopped");
            }

            // Quitting and then joining ensures no handler message is still running when
            // GyroStabilizer is released below; afterwards mHandler is null.
            if (mHandlerThread != null) {
                mHandlerThread.quit();
                try {
                    mHandlerThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandlerThread = null;
                mHandler = null;
            }

            if (mGyroStabilizer != null) {
                mGyroStabilizer.release();
                mGyroStabilizer = null;
            }

            mReleased = true;
        }
    }

    @Override protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Each start must be matched by stopRecordGyro before the next start, or this throws.
     */
    public void startRecordGyro(long firstFrameTimeNs) {
        if (mRecordStarted) {
            throw new RuntimeException("gyro record started already");
        }
        Log.i(TAG, "first frame sys time: " + firstFrameTimeNs);
        mRecordStarted = true;
        mFirstFrameNs = firstFrameTimeNs;
        // Created before the start message is posted, so the handler thread finds it when it
        // replays the cache.
        mRecordResult = new OneGyroDataCollection();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORD_GYRO));
    }

    private void addValidGyro(OneGyroField gyroField) {
        // Offset from the first frame: with a first frame at 1000 ns, a sample at 900 ns gives
        // -100 and is dropped, while one at 1000 ns gives 0 and is kept.
        long gotFrameNs = gyroField.timestampNs - mFirstFrameNs;
        if (gotFrameNs < 0) {
            Log.w(TAG, "gyro data too early ahead of the first frame, won't record currently(" + (gyroField.timestampNs - mFirstFrameNs));
        } else {
            if (!bFirstGyroTS){
                bFirstGyroTS = true;
                Log.i(TAG, "first gyro timestampNs distance " + gotFrameNs );
            }
            mRecordResult.gyroFields.add(gyroField);
        }
    }

    /**
     * Replays cached samples so data that arrived before the start message still counts;
     * addValidGyro drops any that come before mFirstFrameNs.
     */
    private void onStartRecordGyro() {
        mRecording = true;
        for (OneGyroField field : mLatestGryoData) {
            addValidGyro(field);
        }
    }

    public OneGyroDataCollection stopRecordGyro() {
        OneGyroDataCollection result;
        // Without a matching start an empty collection is returned and the handler is not
        // involved.
        if (!mRecordStarted) {
            Log.w(TAG, "gyro record not start yet");
            result = new OneGyroDataCollection();
        } else {
            mRecordStarted = false;
            bFirstGyroTS = false;
            // Waiting for the stop message ensures every batch posted earlier has been added to
            // mRecordResult before it is taken.
            TaskWaiter waiter = new TaskWaiter();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORD_GYRO, waiter));
            waiter.await();
            result = mRecordResult;
            mRecordResult = null;
            // Recorded samples keep their received axes up to here, because onFeedGyro rotates
            // only copies; the rebase matrix in force now is applied in place to every recorded
            // sample.
            if (mGyroRebaseMatrix != null) {
                for (OneGyroField gyroField : result.gyroFields) {
                    gyroField.accels = applyMatrix(gyroField.accels, mGyroRebaseMatrix);
                    gyroField.gyros = applyMatrix(gyroField.gyros, mGyroRebaseMatrix);
                }
            }
        }
        return result;
    }

    private void onStopRecordGyro() {
        mRecording = false;
    }

    private void inputGyro(double[] accel, double[] gyro, double timeStamp) {
        mGyroStabilizer.inputGyroData(accel, gyro, timeStamp);
    }

    private void onFeedGyro(LinkedList<OneGyroField> gyroList) {
        for (int j = 0; j < gyroList.size(); j++) {
            OneGyroField gyroField = gyroList.get(j);
            // Nanoseconds to seconds for GyroStabilizer, e.g. 1500000000 ns becomes 1.5.
            double timeStamp = gyroField.timestampNs / 1000000000.0;
            if (mCalculateMatrix) {
                double[] m = new double[9];
                // applyMatrix returns new arrays, so the sample itself keeps its received axes for
                // the cache and for recording.
                if (mGyroRebaseMatrix != null) {
                    double[] accel = applyMatrix(gyroField.accels, mGyroRebaseMatrix);
                    double[] gyro = applyMatrix(gyroField.gyros, mGyroRebaseMatrix);
                    inputGyro(accel, gyro, timeStamp);
                } else {
                    inputGyro(gyroField.accels, gyroField.gyros, timeStamp);
                }

                if (mWithoutYawRotation) {
                    double[] original = new double[9];
                    // Only a 0 return lets the yaw-free matrix be written into m; otherwise m
                    // keeps its initial zeros.
                    if (mGyroStabilizer.getSmoothedMatrix(original, -1) == 0) {
                        GyroStabilizer.removeYawRotations(original, m);
                    }
                } else {
                    mGyroStabilizer.getSmoothedMatrix(m, -1);
                }

                OneMatrixInfo one = new OneMatrixInfo();
                one.matrix4x4 = new float[16];
                matrix3x3To4x4(m, one.matrix4x4);
                // Each matrix carries the timestamp of the sample that produced it, which is what
                // getStabilizerMatrix looks up.
                one.timestampNs = gyroField.timestampNs;
                mMatrixList.addMatrix(one);
            }

            // While recording, samples go only to mRecordResult and the cache is left as is;
            // otherwise they go to the cache under the lock that getLatestIDRGyro also takes.
            if (mRecording) {
                addValidGyro(gyroField);
            } else {
                synchronized (this) {
                    mLatestGryoData.addLast(gyroField);
                    if (mLatestGryoData.size() > MAX_CACHE_ITEMS) {
                        mLatestGryoData.removeFirst();
                    }
                }
            }

            if (mDumpDataStarted) {
                mPrintStream.print(gyroField.timestampNs);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.gyros[0]);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.gyros[1]);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.gyros[2]);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.accels[0]);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.accels[1]);
                mPrintStream.print('_');
                mPrintStream.print(gyroField.accels[2]);
                mPrintStream.println();
            }
        }
    }


    /**
     * Multiplies a row-major 3x3 matrix by a 3-vector: result[i] is row i dotted with the vector,
     * so {0,1,0, 1,0,0, 0,0,1} maps (a, b, c) to (b, a, c).
     */
    private double[] applyMatrix(double[] mat3x1, float[] mat3x3) {
        double[] result = new double[3];
        for (int i = 0; i < 3; i++) { // i-th row
            result[i] = mat3x3[i * 3] * mat3x1[0]
                    + mat3x3[i * 3 + 1] * mat3x1[1]
                    + mat3x3[i * 3 + 2] * mat3x1[2];
        }
        return result;
    }


    /**
     * Each group of three source values fills the first three slots of a group of four, the fourth
     * slot is 0, and the last group is 0, 0, 0, 1, so the rotation is embedded with no
     * translation.
     */
    private static void matrix3x3To4x4(double[] matrix3x3, float[] matrix4x4) {
        matrix4x4[0] = (float) matrix3x3[0];
        matrix4x4[1] = (float) matrix3x3[1];
        matrix4x4[2] = (float) matrix3x3[2];
        matrix4x4[3] = 0;
        matrix4x4[4] = (float) matrix3x3[3];
        matrix4x4[5] = (float) matrix3x3[4];
        matrix4x4[6] = (float) matrix3x3[5];
        matrix4x4[7] = 0;
        matrix4x4[8] = (float) matrix3x3[6];
        matrix4x4[9] = (float) matrix3x3[7];
        matrix4x4[10] = (float) matrix3x3[8];
        matrix4x4[11] = 0;
        matrix4x4[12] = 0;
        matrix4x4[13] = 0;
        matrix4x4[14] = 0;
        matrix4x4[15] = 1;
    }

    /**
     * Copies 16 floats into the caller's array, which must hold at least 16; returns false and
     * leaves it untouched when no stored matrix covers the time.
     */
    public boolean getStabilizerMatrix(long timestampNs, float[] matrix4x4) {
        float[] matrixInfo = mMatrixList.getMatrix(timestampNs);
        if (matrixInfo != null) {
            System.arraycopy(matrixInfo, 0, matrix4x4, 0, 16);
            return true;
        }
        return false;
    }

    /**
     * Returns the newest cached gyro sample at or before the given time. mLatestGryoData is
     * appended and trimmed on the handler thread under this same lock, so the synchronized keyword
     * excludes those writes.
     */
    public synchronized OneGyroField getLatestIDRGyro(long time) {
        if (mLatestGryoData.isEmpty()) {
            return null;
        }
        // Upper-middle binary search for the last index whose timestamp is at most time; it relies
        // on samples arriving in nondecreasing order. With timestamps 10, 20, 30 and time 25: mid
        // 1 keeps l at 1, mid 2 sets r to 1, and the sample at 20 is returned. If every sample is
        // newer than time, the search ends at index 0 and that sample is returned.
        int l = 0, r = mLatestGryoData.size() - 1;
        while (l != r) {
            int mid = (l + r + 1) / 2;
            if (mLatestGryoData.get(mid).timestampNs > time) {
                r = mid - 1;
            } else {
                l = mid;
            }
        }
        return mLatestGryoData.get(l);
    }


    public void startDumpData(String outFile) {
        if (!mDumpDataStarted) {
            try {
                // The stream is opened on the calling thread, and a failure to open it is rethrown
                // unchecked.
                mDumpFos = new FileOutputStream(outFile);
                mPrintStream = new PrintStream(mDumpFos);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_DUMP_DATA, 10));
        }
    }

    private void onStartDumpData() {
        Log.i(TAG, "start dump data");
        mDumpDataStarted = true;
    }

    public void stopDumpData() {
        if (mDumpDataStarted) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_DUMP_DATA));
        }
    }

    private void onStopDumpData() {
        Log.i(TAG, "stop dump data");
        mDumpDataStarted = false;
        try {
            mPrintStream.close();
            mDumpFos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDumpFos = null;
    }

    private void onDumpData() {

    }

    private static class StabilizerHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the stabilizer reachable; once it is
         * collected, messages are ignored.
         */
        private WeakReference<OneStabilizer> mStabilizer;

        public StabilizerHandler(Looper looper, OneStabilizer stabilizer) {
            super(looper);
            mStabilizer = new WeakReference<OneStabilizer>(stabilizer);
        }

        @SuppressWarnings("unchecked") @Override public void handleMessage(Message msg) {
            OneStabilizer stabilizer = mStabilizer.get();

            if (stabilizer != null) {
                switch (msg.what) {
                    // dump messages are accepted but not handled
                    case MSG_START_DUMP_DATA:
                    case MSG_STOP_DUMP_DATA:
                        break;
                    case MSG_START_RECORD_GYRO:
                        stabilizer.onStartRecordGyro();
                        break;
                    case MSG_STOP_RECORD_GYRO:
                        stabilizer.onStopRecordGyro();
                        // Releases the thread blocked in stopRecordGyro.
                        TaskWaiter waiter = (TaskWaiter) msg.obj;
                        waiter.done();
                        break;
                    case MSG_CALCULATE_MATRIX:
                        stabilizer.onCalculateMatrix(msg.arg1 != 0);
                        break;
                    case MSG_UPDATE_GYRO_REBASE_MATRIX:
                        // The payload is an Object array holding the new matrix, possibly null,
                        // and the waiter to release.
                        float[] mat = (float[]) ((Object[]) msg.obj)[0];
                        TaskWaiter taskWaiter = (TaskWaiter) ((Object[]) msg.obj)[1];
                        stabilizer.onUpdateGyroRebaseMatrix(mat);
                        taskWaiter.done();
                        break;
                    case MSG_FEED_GYRO_DATA:
                        stabilizer.onFeedGyro((LinkedList<OneGyroField>) msg.obj);
                        break;
                    default:
                        Log.e(TAG, "unknown message: " + msg.what);
                }
            }
        }
    }

    /**
     * Time-ordered, capacity-bounded list of smoothed matrices. It is filled on the handler thread
     * and read from caller threads, so each method is synchronized.
     */
    private static class MatrixList {
        private int mCapacity;
        private ArrayList<OneStabilizer.OneMatrixInfo> mQueue;

        public MatrixList(int capacity) {
            mCapacity = capacity;
            mQueue = new ArrayList<>();
        }

        public synchronized void clear() {
            mQueue.clear();
        }

        public synchronized void addMatrix(OneMatrixInfo matrixInfo) {
            // Timestamps must not go backwards: an older one is logged and dropped, while an equal
            // one is accepted.
            if (!mQueue.isEmpty() && mQueue.get(mQueue.size() - 1).timestampNs > matrixInfo.timestampNs) {
                Log.e(TAG, "matrix info error, failed add matrix " + mQueue.get(mQueue.size() - 1).timestampNs +
                        " new add ts " + matrixInfo.timestampNs);
                return;
            }
            // Evicting from the front keeps the list sorted and at most mCapacity entries long.
            if (mQueue.size() >= mCapacity) {
                mQueue.remove(0);
            }
            mQueue.add(matrixInfo);
        }

        public synchronized float[] getMatrix(long timestampNs) {
            float[] matrix4x4;
            if (mQueue.isEmpty()) {
                Log.w(TAG,"mQueue.isEmpty() ts timestampNs " + timestampNs);
                return null;
            }
            // Times outside the stored range give null; an exact match at either end returns the
            // stored array itself rather than a new one.
            if (timestampNs < mQueue.get(0).timestampNs) {
                Log.w(TAG,"early ts timestampNs " + timestampNs + " mQueue.get(0).timestampNs "
                        + mQueue.get(0).timestampNs + " mQueue.size() " + mQueue.size());
                return null;
            }
            // after last
            if (timestampNs > mQueue.get(mQueue.size() - 1).timestampNs) {
                return null;
            }
            // first
            if (timestampNs == mQueue.get(0).timestampNs) {
                return mQueue.get(0).matrix4x4;
            }
            // last
            if (mQueue.get(mQueue.size() - 1).timestampNs == timestampNs) {
                return mQueue.get(mQueue.size() - 1).matrix4x4;
            }
            // Finds the last entry at or before the time, which becomes the left neighbour. With
            // entries at 100, 200, 300 and a query of 250: mid 1 sets l to 1, mid 2 sets r to 1,
            // so the neighbours are 200 and 300 and the ratio is 50 / 100 = 0.5.
            int l = 0, r = mQueue.size() - 1;
            while (l != r) {
                int mid = (l + r + 1) / 2;
                if (mQueue.get(mid).timestampNs > timestampNs) {
                    r = mid - 1;
                } else {
                    l = mid;
                }
            }
            int indexBefore = l;
            int indexAfter = l + 1;
            if (indexAfter >= mQueue.size()) {
                indexAfter = indexBefore;
            }

            OneMatrixInfo matrixInfoBefore = mQueue.get(indexBefore);
            OneMatrixInfo matrixInfoAfter = mQueue.get(indexAfter);

            double ratio;
            long timeSpan = matrixInfoAfter.timestampNs - matrixInfoBefore.timestampNs;
            // A zero span comes from two entries with equal timestamps, which addMatrix accepts;
            // the earlier entry's matrix is used.
            if (timeSpan == 0) {
                matrix4x4 = matrixInfoBefore.matrix4x4;
            } else {
                // Both neighbours become quaternions and are spherically interpolated by ratio, so
                // the result is a rotation between the two orientations rather than an
                // element-wise blend.
                Quaternion quaternionBefore = new Quaternion();
                Matrix4 matBefore = new Matrix4(matrixInfoBefore.matrix4x4);
                quaternionBefore.fromMatrix(matBefore);
                Quaternion quaternionAfter = new Quaternion();
                Matrix4 matAfter = new Matrix4(matrixInfoAfter.matrix4x4);
                quaternionAfter.fromMatrix(matAfter);
                ratio = (double) (timestampNs - matrixInfoBefore.timestampNs)
                        / (double) timeSpan;

                quaternionBefore.slerp(quaternionAfter, (float) ratio);

                matrix4x4 = quaternionBefore.toRotationMatrix().transpose().getFloatValues();
            }

            return matrix4x4;
        }
    }

    /**
     * One smoothed rotation as a 4x4 float array, with the timestamp of the sample it was computed
     * from.
     */
    private static class OneMatrixInfo {
        float[] matrix4x4;
        long timestampNs;
    }
}
