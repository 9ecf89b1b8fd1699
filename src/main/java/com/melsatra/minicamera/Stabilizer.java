/*
 * Polls accelerometer and gyroscope readings on a dedicated handler thread and feeds them to a
 * GyroStabilizer, which produces timestamped 3x3 prediction matrices that callers look up by frame
 * time. Public methods run on the caller's thread and mostly post messages, so per-sample work
 * stays on the handler thread. stopRecordGyro and updateGyroRebaseMatrix block on a TaskWaiter
 * until their message has run. Recording collects samples timed relative to a first-frame time,
 * including cached samples from up to 200 ms before it. Call release when done; it stops the
 * sensors and joins the thread.
 */
package com.melsatra.minicamera;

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

class Stabilizer {
    private static final String TAG = "Stabilizer";

    private static final int MSG_DUMP_DATA = 2;
    private static final int MSG_START_DUMP_DATA = 3;
    private static final int MSG_STOP_DUMP_DATA = 4;
    private static final int MSG_START_RECORD_GYRO = 5;
    private static final int MSG_STOP_RECORD_GYRO = 6;
    private static final int MSG_PEEK_SENSOR_DATA = 7;
    private static final int MSG_CALCULATE_MATRIX = 8;
    private static final int MSG_UPDATE_GYRO_REBASE_MATRIX = 9;

    /**
     * When recording, samples up to 200 ms (200,000,000 ns) before the first frame are kept;
     * earlier ones are dropped.
     */
    private static final long LEADING_DURATION_NS = 200_000_000;
    /**
     * Bounds the rolling sample cache used to backfill a recording; e.g. at a 5000 µs sample
     * period, 100 items span about 0.5 s, more than LEADING_DURATION_NS.
     */
    private static final int MAX_CACHE_ITEMS = 100;

    private SensorService mSensorService;

    /**
     * Reused buffers that SensorService fills on each peek and dump; both run on the handler
     * thread, so they never interleave.
     */
    private float[] mAccelData = new float[3];
    private float[] mGyroData = new float[3];
    /**
     * Rolling cache of the most recent samples, oldest first, kept whether or not a recording is
     * active so that a new recording can include data from before it starts.
     */
    private LinkedList<GyroField> mLatestGryoData = new LinkedList<>();

    private GyroStabilizer mGyroStabilizer;
    private boolean mCalculateMatrix;

    /**
     * Written on the caller thread in calculateMatrix and read on each peek to choose the yaw-free
     * prediction.
     */
    private boolean mWithoutYawRotation;

    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private long mSystemTimeNs; // the time that dump data start
    private boolean mDumpDataStarted;
    private FileOutputStream mDumpFos;
    private PrintStream mPrintStream;
    private int mDumpDataIntervalMs;

    /**
     * Caller-thread flag that pairs start and stop; mRecording is the handler-thread flag that
     * actually gates appending samples.
     */
    private boolean mRecordStarted;
    private boolean mRecording;
    private long mFirstFrameSysTimeNs;
    private GyroDataCollection mRecordResult;

    /**
     * Makes release idempotent, since finalize calls it again after any explicit release.
     */
    private boolean mReleased;
    private boolean mFeedingStarted;

    /**
     * Polling period in microseconds between MSG_PEEK_SENSOR_DATA runs.
     */
    private int mStabilizerSamplePeriodUs;

    private MatrixList mMatrixList;
    /**
     * System.nanoTime at construction; stabilizer timestamps are seconds since this point, e.g.
     * 1,500,000,000 ns later maps to 1.5.
     */
    private long mTimeOffset;

    /**
     * Optional row-major 3x3 matrix applied to sensor vectors before they reach the stabilizer and
     * to recorded samples at stop; null means none.
     */
    private float[] mGyroRebaseMatrix;

    public Stabilizer(Context context, int stabilizerSamplePeriodUs, float[] gyroRebaseMatrix) {
        if (gyroRebaseMatrix != null) {
            // Cloned so that later changes to the caller's array don't alter the matrix in use.
            mGyroRebaseMatrix = gyroRebaseMatrix.clone();
            Log.i(TAG, "gyro rebase matrix: " + Arrays.toString(gyroRebaseMatrix));
        }

        mSensorService = new SensorService(context);
        mStabilizerSamplePeriodUs = stabilizerSamplePeriodUs;

        mSensorService.active();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mTimeOffset = System.nanoTime();

        // Holds up to 1000 prediction matrices for lookup by frame time.
        mMatrixList = new MatrixList(1000);

        mGyroStabilizer = new GyroStabilizer(2, 4);

        mHandler = new StabilizerHandler(mHandlerThread.getLooper(), this);

        // Starts the self-rescheduling polling loop, which keeps running until the looper quits in
        // release.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PEEK_SENSOR_DATA));
    }

    private static class StabilizerHandler extends Handler {
        /**
         * Weak so that messages held by the looper don't keep the Stabilizer reachable, which lets
         * finalize run; messages that arrive after it is collected are ignored.
         */
        private WeakReference<Stabilizer> mStabilizer;

        public StabilizerHandler(Looper looper, Stabilizer stabilizer) {
            super(looper);
            mStabilizer = new WeakReference<>(stabilizer);
        }

        @Override
        public void handleMessage(Message msg) {
            Stabilizer stabilizer = mStabilizer.get();
            if (stabilizer != null) {
                switch (msg.what) {
                    case MSG_DUMP_DATA: {
                        if (stabilizer.mDumpDataStarted) {
                            stabilizer.onDumpData();
                            // Reschedules itself every interval until onStopDumpData clears the
                            // flag, which ends the chain.
                            stabilizer.mHandler.sendMessageDelayed(stabilizer.mHandler.obtainMessage(MSG_DUMP_DATA),
                                    stabilizer.mDumpDataIntervalMs);
                        }
                        break;
                    }
                    case MSG_START_DUMP_DATA: {
                        if (!stabilizer.mDumpDataStarted) {
                            stabilizer.onStartDumpData();
                        }
                        break;
                    }
                    case MSG_STOP_DUMP_DATA: {
                        if (stabilizer.mDumpDataStarted) {
                            stabilizer.onStopDumpData();
                        }
                        break;
                    }
                    case MSG_START_RECORD_GYRO: {
                        stabilizer.onStartRecordGyro();
                        break;
                    }
                    case MSG_STOP_RECORD_GYRO: {
                        stabilizer.onStopRecordGyro();
                        // Signals the thread blocked in stopRecordGyro only after mRecording is
                        // cleared, so no sample is appended once that thread resumes.
                        TaskWaiter taskWaiter = (TaskWaiter) msg.obj;
                        taskWaiter.done();
                        break;
                    }
                    case MSG_PEEK_SENSOR_DATA: {
                        // The target time is computed before the work so that the delay subtracts
                        // processing time; e.g. a 5000 µs period and 1200 µs of work give a 3800
                        // µs delay, posted as 3 ms after integer division.
                        long nextFeedTime = System.nanoTime() / 1000 + stabilizer.mStabilizerSamplePeriodUs;

                        stabilizer.onPeekSensorData();

                        long delayTimeUs = nextFeedTime - System.nanoTime() / 1000;

                        // If the work took longer than the period, polls again at once instead of
                        // posting a negative delay.
                        if (delayTimeUs < 0) {
                            Log.w(TAG, "stabilizer process speed slower than sample period");
                            delayTimeUs = 0;
                        }

                        stabilizer.mHandler.sendMessageDelayed(stabilizer.mHandler.obtainMessage(MSG_PEEK_SENSOR_DATA),
                                delayTimeUs / 1000);
                        break;
                    }
                    case MSG_CALCULATE_MATRIX: {
                        stabilizer.onCalculateMatrix(msg.arg1 != 0);
                        break;
                    }
                    case MSG_UPDATE_GYRO_REBASE_MATRIX: {
                        // obj carries the new matrix and the waiter as the two-element array built
                        // in updateGyroRebaseMatrix.
                        float[] matrix = (float[]) ((Object[]) msg.obj)[0];
                        TaskWaiter taskWaiter = (TaskWaiter) ((Object[]) msg.obj)[1];

                        stabilizer.onUpdateGyroRebaseMatrix(matrix);

                        taskWaiter.done();
                        break;
                    }
                    default: {
                        Log.e(TAG, "unknown message: " + msg.what);
                    }
                }
            }
        }
    }

    /**
     * withoutYaw is stored only when enabling, so disabling keeps the last choice; the calculate
     * flag itself is applied on the handler thread.
     */
    public void calculateMatrix(boolean calculate, boolean withoutYaw) {
        if (calculate) {
            mWithoutYawRotation = withoutYaw;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CALCULATE_MATRIX, calculate ? 1 : 0, 0));
    }

    private void onCalculateMatrix(boolean calculate) {
        mCalculateMatrix = calculate;
        // Disabling drops the cached matrices, so getStabilizerMatrix returns false until
        // calculation is re-enabled and new samples arrive.
        if (!calculate) {
            Log.i(TAG, "clear cached matrix");
            mMatrixList.clear();
        }
    }

    /**
     * Blocks until the handler thread has installed the matrix, so every peek after this returns
     * uses it; null clears it.
     */
    public void updateGyroRebaseMatrix(float[] matrix) {
        TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_GYRO_REBASE_MATRIX, new Object[]{matrix, taskWaiter}));
        taskWaiter.await();
    }

    private void onUpdateGyroRebaseMatrix(float[] matrix) {
        if (matrix != null) {
            mGyroRebaseMatrix = matrix.clone();
        } else {
            mGyroRebaseMatrix = null;
        }
    }

    public void release() {
        if (!mReleased) {
            if (mRecordStarted) {
                Log.w(TAG, "release record: recording not stopped");
            }

            mSensorService.deActive();

            // Quitting and joining the thread before releasing the GyroStabilizer ensures that no
            // peek can use it afterwards.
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

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * firstFrameSystemTimeNs must be on the System.nanoTime clock, since sample times are compared
     * against it; throws if a recording is already running.
     */
    public void startRecordGyro(long firstFrameSystemTimeNs) {
        if (mRecordStarted) {
            throw new RuntimeException("gyro record started already");
        } else {
            Log.i(TAG, "first frame sys time: " + firstFrameSystemTimeNs + ", cur time: " + System.nanoTime());

            // State is set before posting, so the handler finds mFirstFrameSysTimeNs and
            // mRecordResult ready when it handles the start message.
            mRecordStarted = true;
            mFirstFrameSysTimeNs = firstFrameSystemTimeNs;
            mRecordResult = new GyroDataCollection();

            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORD_GYRO));
        }
    }

    private void onStartRecordGyro() {
        mRecording = true;
        // add cached gyro data ahead of record start time
        for (GyroField item : mLatestGryoData) {
            long timeFromFirstFrameNs = (item.sysTimeNs - mFirstFrameSysTimeNs);
            // Example: with the first frame at 1,000,000,000 ns, a cached sample at 850,000,000 ns
            // gives -150,000,000 ns and is kept with timestampMs -150; one at 700,000,000 ns (-300
            // ms) is skipped.
            if (timeFromFirstFrameNs >= -LEADING_DURATION_NS) {
                // Rounds to the nearest millisecond, e.g. -150,400,000 ns becomes -150.
                item.timestampMs = Math.round((timeFromFirstFrameNs) / 1_000_000.0);
                mRecordResult.gyroFields.add(item);
            }
        }
    }

    // this method will block until recording stop completely
    public GyroDataCollection stopRecordGyro() {
        GyroDataCollection ret;
        // Stopping without a start returns an empty collection instead of throwing.
        if (!mRecordStarted) {
            Log.w(TAG, "gyro record not start yet");
            ret = new GyroDataCollection();
        } else {
            mRecordStarted = false;

            TaskWaiter taskWaiter = new TaskWaiter();
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORD_GYRO, taskWaiter));
            // Waits for the handler to clear mRecording; after that, mRecordResult is no longer
            // appended to and can be handed out.
            taskWaiter.await();

            // should use stabilizer timestamp, use "0" currently
            mRecordResult.timeOffset = 0;
            ret = mRecordResult;
            mRecordResult = null;

            // Replaces each recorded sample's vectors with rebased copies, using the matrix that
            // is current at stop.
            if (mGyroRebaseMatrix != null) {
                for (GyroField gyroField : ret.gyroFields) {
                    gyroField.accels = applyMatrix(gyroField.accels, mGyroRebaseMatrix);
                    gyroField.gyros = applyMatrix(gyroField.gyros, mGyroRebaseMatrix);
                }
            }
        }

        return ret;
    }

    private void onStopRecordGyro() {
        mRecording = false;
    }

    private void onPeekSensorData() {
        // Uses the same clock and offset that getStabilizerMatrix uses for frame times, so
        // matrices and frames line up.
        long timestamp = System.nanoTime();
        double stabilizerTimestamp = (timestamp - mTimeOffset) / 1_000_000_000.0;
        // Does nothing on this tick unless both sensors report data.
        if (mSensorService.getAccelData(mAccelData) && mSensorService.getGyroData(mGyroData)) {
            if (!mFeedingStarted) {
                mFeedingStarted = true;
                Log.i(TAG, "feeding start");
            }

            // stablizer get data use "g" as unit
            mAccelData[0] /= 9.80665;
            mAccelData[1] /= 9.80665;
            mAccelData[2] /= 9.80665;

            if (mCalculateMatrix) {
                double[] stabilizerPredictMatrix = new double[9];
                float[] accelData = mAccelData, gyroData = mGyroData;
                // The rebased vectors are fresh arrays used only as stabilizer input; the cache
                // and the recording below get the unrebased values.
                if (mGyroRebaseMatrix != null) {
                    accelData = applyMatrix(mAccelData, mGyroRebaseMatrix);
                    gyroData = applyMatrix(mGyroData, mGyroRebaseMatrix);
                }
                // Feeds the sample, then fills a freshly allocated 9-element array, so each cache
                // entry owns its matrix.
                mGyroStabilizer.inputGyroData(accelData, gyroData, stabilizerTimestamp);
                if (mWithoutYawRotation) {
                    mGyroStabilizer.getPredictedMatrixWithoutYawRoation(stabilizerPredictMatrix, 0.0);
                } else {
                    mGyroStabilizer.getPredictedMatrix(stabilizerPredictMatrix, 0.0);
                }

                MatrixInfo matrixInfo = new MatrixInfo();
                matrixInfo.matrix = stabilizerPredictMatrix;
                matrixInfo.timestamp = stabilizerTimestamp;

                // Timestamps rise with each peek, so the list stays sorted for the binary search
                // in getMatrix.
                mMatrixList.addMatrix(matrixInfo);
            }

            GyroField gyroField = new GyroField(timestamp, 0, mAccelData, mGyroData);
            mLatestGryoData.addLast(gyroField);

            // Drops the oldest sample once the cache exceeds 100 items.
            if (mLatestGryoData.size() > MAX_CACHE_ITEMS) {
                mLatestGryoData.removeFirst();
            }

            if (mRecording) {
                long timeFromFirstFrameNs = (gyroField.sysTimeNs - mFirstFrameSysTimeNs);
                if (timeFromFirstFrameNs >= -LEADING_DURATION_NS) {
                    // Integer division truncates toward zero, e.g. 12,700,000 ns gives 12 ms.
                    gyroField.timestampMs = timeFromFirstFrameNs / 1_000_000;
                    mRecordResult.gyroFields.add(gyroField);
                } else {
                    Log.w(TAG, "gyro data too early ahead of the first frame, won't record currently("
                            + gyroField.sysTimeNs + "," + mFirstFrameSysTimeNs + ")");
                }
            }
        }
    }

    /**
     * Multiplies a row-major 3x3 matrix by a vector into a new array; e.g. rows [0,1,0], [1,0,0],
     * [0,0,1] turn (1,2,3) into (2,1,3).
     */
    private float[] applyMatrix(float[] vec3, float[] matrix3x3) {
        float[] ret = new float[3];

        for (int i = 0; i < 3; i++) {
            ret[i] = matrix3x3[i * 3] * vec3[0] + matrix3x3[i * 3 + 1] * vec3[1] + matrix3x3[i * 3 + 2] * vec3[2];
        }

        return ret;
    }

    /**
     * Copies a row-major 3x3 matrix into the upper-left of a 4x4 matrix and fills the last row and
     * column with identity values; matrix4x4 must hold at least 16 floats.
     */
    private static void matrix3x3To4x4(double[] matrix3x3, float[] matrix4x4) {
        int index = 0;
        matrix4x4[index++] = (float) matrix3x3[0];
        matrix4x4[index++] = (float) matrix3x3[1];
        matrix4x4[index++] = (float) matrix3x3[2];
        matrix4x4[index++] = 0.0f;

        matrix4x4[index++] = (float) matrix3x3[3];
        matrix4x4[index++] = (float) matrix3x3[4];
        matrix4x4[index++] = (float) matrix3x3[5];
        matrix4x4[index++] = 0.0f;

        matrix4x4[index++] = (float) matrix3x3[6];
        matrix4x4[index++] = (float) matrix3x3[7];
        matrix4x4[index++] = (float) matrix3x3[8];
        matrix4x4[index++] = 0.0f;

        matrix4x4[index++] = 0.0f;
        matrix4x4[index++] = 0.0f;
        matrix4x4[index++] = 0.0f;
        matrix4x4[index] = 1.0f;
    }

    /**
     * frameTimestamp must be on the System.nanoTime clock; returns false and leaves matrix
     * untouched when nothing is cached. Runs on the caller's thread and relies on the
     * synchronization in MatrixList.
     */
    public boolean getStabilizerMatrix(long frameTimestamp, float[] matrix) {
        boolean ret = true;
        double stabilizerTimestamp = (frameTimestamp - mTimeOffset) / 1_000_000_000.0;
        MatrixInfo matrixInfo = mMatrixList.getMatrix(stabilizerTimestamp);
        if (matrixInfo == null) {
            Log.i(TAG, "get stabilizer matrix: no sensor data currently");
            ret = false;
        } else {
            matrix3x3To4x4(matrixInfo.matrix, matrix);
        }

        return ret;
    }

    /**
     * The file is opened on the caller's thread, so a failure to open it surfaces here as a
     * RuntimeException.
     */
    public void startDumpData(long systemTimeNs, int intervalMs, String filepath) {
        if (!mDumpDataStarted) {
            mSystemTimeNs = systemTimeNs;
            mDumpDataIntervalMs = intervalMs;

            try {
                mDumpFos = new FileOutputStream(filepath);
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
        // Starts the MSG_DUMP_DATA chain, which repeats every mDumpDataIntervalMs.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DUMP_DATA));
    }

    public void stopDumpData() {
        if (mDumpDataStarted) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_DUMP_DATA));
        }
    }

    private void onStopDumpData() {
        Log.i(TAG, "stop dump data");

        // Clearing the flag first stops any MSG_DUMP_DATA already queued from writing or
        // rescheduling.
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
        // pts is milliseconds since the systemTimeNs passed to startDumpData.
        long pts = (System.nanoTime() - mSystemTimeNs) / 1_000_000;

        if (mSensorService.getAccelData(mAccelData) && mSensorService.getGyroData(mGyroData)) {
            mAccelData[0] /= 9.80665;
            mAccelData[1] /= 9.80665;
            mAccelData[2] /= 9.80665;

            // Writes one line per tick as pts_gx_gy_gz_ax_ay_az with accelerations in g, e.g.
            // 1200_0.01_-0.02_0.0_0.0_0.0_1.0.
            mPrintStream.print(pts);
            mPrintStream.print('_');
            mPrintStream.print(mGyroData[0]);
            mPrintStream.print('_');
            mPrintStream.print(mGyroData[1]);
            mPrintStream.print('_');
            mPrintStream.print(mGyroData[2]);
            mPrintStream.print('_');
            mPrintStream.print(mAccelData[0]);
            mPrintStream.print('_');
            mPrintStream.print(mAccelData[1]);
            mPrintStream.print('_');
            mPrintStream.print(mAccelData[2]);
            mPrintStream.println();
        }
    }

    /**
     * One prediction: a row-major 3x3 matrix and its stabilizer time in seconds.
     */
    private static class MatrixInfo {
        double[] matrix;
        double timestamp;
    }

    /**
     * Bounded list of matrices kept in ascending timestamp order; synchronized because the handler
     * thread adds entries while getStabilizerMatrix reads from the caller's thread.
     */
    private static class MatrixList {
        private ArrayList<MatrixInfo> mQueue;
        private int mCapacity;

        public MatrixList(int capacity) {
            mCapacity = capacity;
            mQueue = new ArrayList<>();
        }

        public synchronized void clear() {
            mQueue.clear();
        }

        public synchronized void addMatrix(MatrixInfo matrixInfo) {
            // Rejects an entry older than the newest one, which keeps the order that the binary
            // search depends on; equal timestamps are accepted.
            if (!mQueue.isEmpty() && mQueue.get(mQueue.size() - 1).timestamp > matrixInfo.timestamp) {
                Log.e(TAG, "matrix info error, failed add matrix");
            } else {
                // At capacity, the oldest entry is removed first; ArrayList.remove(0) shifts the
                // rest down.
                if (mQueue.size() >= mCapacity) {
                    mQueue.remove(0);
                }

                mQueue.add(matrixInfo);
            }
        }

        /**
         * @return matrix info with max timestamp but still less or equal than timestamp specified
         */
        public synchronized MatrixInfo getMatrix(double timestamp) {
            MatrixInfo matrixInfo;
            if (mQueue.isEmpty()) {
                matrixInfo = null;
            } else {
                int start = 0, end = mQueue.size() - 1;
                while (start != end) {
                    // Takes the upper middle so that start = mid always advances; e.g. for times
                    // [1.0, 2.0, 3.0] and query 2.5, mid 1 (2.0) sets start to 1, then mid 2 (3.0)
                    // sets end to 1, returning the 2.0 entry.
                    int mid = (start + end + 1) / 2;
                    double t = mQueue.get(mid).timestamp;
                    if (t > timestamp) {
                        end = mid - 1;
                    } else {
                        start = mid;
                    }
                }
                matrixInfo = mQueue.get(start);
            }

            return matrixInfo;
        }
    }
}
