/*
 * Java side of a native batch image worker. The constructor creates and prepares the native
 * instance from an initial BatchTask, and any nonzero prepare result is thrown as
 * WorkerCreateException. submit() hands a task's path and position to native code and, on success,
 * records the returned id and keeps the task in mRunningTasks. Native code calls back into
 * onTaskComplete, which removes the task and forwards the result to TaskCallback. Native code also
 * calls onCreateFilter, whose AdapterFilter turns native onInit, onFilter and onDeinit calls into
 * BatchImageFilter calls with tasks looked up by id.
 */
package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Java side of a native batch worker. Submitted tasks stay in mRunningTasks until they complete or
 * are cancelled, so native callbacks can find them by id.
 */
public class BatchImageWorker {
    private static final String TAG = "BatchImageWorkerJava";

    // start with 'native' are JNI functions

    private BatchTask mFilterInitInfo;
    /**
     * Guarded by its own monitor, because caller threads and native callbacks both touch it.
     */
    private final LinkedList<BatchTask> mRunningTasks = new LinkedList<BatchTask>();
    private long mNativeInstance;
    private long mNativeContext;
    private boolean mReleased;
    private TaskCallback mTaskCallback;

    static {
        // Loads the native libraries before any native method of this class can run.
        NativeLibsLoader.load();
    }

    public BatchImageWorker(BatchTask initTask, TaskCallback taskCallback) throws WorkerCreateException {
        mFilterInitInfo = initTask;
        mTaskCallback = taskCallback;
        nativeCreate(initTask.path, initTask.pos, initTask.targetFormat, initTask.targetWidth, initTask.targetHeight, initTask.quality);
        int retv = nativePrepare();
        // On prepare failure the native instance is released before throwing, so no native
        // resources are left behind.
        if (retv != 0) {
            nativeRelease();
            throw new WorkerCreateException(retv);
        }
    }

    public void release() {
        if (!mReleased) {
            Log.i(TAG, "release: " + this);
            mReleased = true;

            nativeRelease();
        }
    }

    /**
     * Returns 0 on success after assigning the native id. Otherwise returns the negative native
     * code and does not track the task.
     */
    public int submit(BatchTask task) {
        if (mReleased) {
            Log.e(TAG, "Batch image worker has released: " + this);
            throw new RuntimeException("Batch image worker has released");
        }

        int retv = nativeSubmit(task.path, task.pos);
        if (retv < 0) {
            Log.e(TAG, "failed submit task: " + task + ", err: " + retv);
        } else {
            task.id = retv;
            synchronized (mRunningTasks) {
                mRunningTasks.add(task);
            }
            retv = 0;
        }
        return retv;
    }

    public void cancelAllQueueingTasks() {
        if (mReleased) {
            Log.e(TAG, "Batch image worker has released: " + this);
            throw new RuntimeException("Batch image worker has released");
        }

        Log.i(TAG, "cancel all queueing tasks");
        nativeCancelAllQueueing();

        synchronized (mRunningTasks) {
            // Each tracked task is reported with result -231, on the caller's thread and while the
            // lock is held.
            for (BatchTask task : mRunningTasks) {
                mTaskCallback.onTaskComplete(this, task, -231, null);
            }
            mRunningTasks.clear();
        }
    }

    /**
     * Linear search under the list lock; returns the first task with this id, or null.
     */
    public BatchTask getTask(int taskId) {
        synchronized (mRunningTasks) {
            Iterator<BatchTask> iterator = mRunningTasks.iterator();

            BatchTask task = null;
            while (iterator.hasNext()) {
                BatchTask curTask = iterator.next();
                if (curTask.id == taskId) {
                    task = curTask;
                    break;
                }
            }

            return task;
        }
    }

    /*
     * Methods called from native
     */

    private void onTaskComplete(int taskId, int result, byte[] pixels) {
        BatchTask task;
        synchronized (mRunningTasks) {
            // getTask locks the same monitor again, which Java allows because monitors are
            // reentrant; lookup and removal together mean a task is completed only once.
            task = getTask(taskId);
            if (task != null) {
                mRunningTasks.remove(task);
            }
        }
        if (task == null) {
            Log.i(TAG, "task not found, task id: " + taskId);
        } else {
            // The callback runs outside the lock.
            mTaskCallback.onTaskComplete(this, task, result, pixels);
        }
    }

    private void onWorkerState(int state) {
    }

    private Object onCreateFilter() {
        // Each call builds a new adapter bound to the initial task and this worker.
        return new AdapterFilter(mFilterInitInfo, this);
    }

    /**
     * This is an adapter which acts as a BaseTextureFilter, but wraps a BatchImageFilter, which can
     * be called from native layer
     */
    private static class AdapterFilter {
        private BatchTask mFilterInitInfo;
        private BatchImageWorker mWorker;
        private BatchImageFilter mFilter;
        private BatchPipelineInfo mPipelineInfo;


        public AdapterFilter(BatchTask filterInitInfo, BatchImageWorker worker) {
            mFilterInitInfo = filterInitInfo;
            mWorker = worker;
        }

        /**
         * Records the pipeline geometry, creates a fresh filter from the init task, and returns
         * that filter's init status.
         */
        private int onInit(int textureWidth, int textureHeight, boolean isOesTexture, int filterRenderFBO, boolean renderResultNeedMirror) {
            Log.i(TAG, String.format(Locale.getDefault(),
                    "onInit: textureWidth=%d, textureHeight=%d, isOesTexture=%b, filterRenderFBO=%d, renderResultNeedReverse=%b",
                    textureWidth, textureHeight, isOesTexture, filterRenderFBO, renderResultNeedMirror));
            mPipelineInfo = new BatchPipelineInfo(textureWidth, textureHeight, isOesTexture, filterRenderFBO, renderResultNeedMirror);
            mFilter = mFilterInitInfo.onCreateNewImageFilter();
            return mFilter.init(mFilterInitInfo, mPipelineInfo);
        }

        private void onDeinit() {
            mFilter.deInit(mFilterInitInfo, mPipelineInfo);
            mFilter = null;
        }

        /**
         * Returns 0 without filtering when the task is no longer tracked because it completed or
         * was cancelled.
         */
        private int onFilter(int taskId, int textureId, long framePtsUs) {
            BatchTask task = mWorker.getTask(taskId);
            if (task == null) {
                Log.i(TAG, "onFilter, task not found, task id: " + taskId);
                return 0;
            }

            BatchData frameData = new BatchData(task, textureId, framePtsUs);
            // The first argument is the init task; the frame's own task travels inside frameData.
            return mFilter.filter(mFilterInitInfo, mPipelineInfo, frameData);
        }
    }

    private native void nativeCreate(String path, double pos, String targetFormat, int targetWidth, int targetHeight, int quality);

    private native int nativePrepare();

    private native void nativeRelease();

    private native int nativeSubmit(String path, double pos);

    private native void nativeCancelAllQueueing();

    public interface TaskCallback {
        void onTaskComplete(BatchImageWorker worker, BatchTask task, int result, byte[] pixels);
    }

    /**
     * Carries the native prepare error code.
     */
    public class WorkerCreateException extends IOException {
        private int mError;

        public WorkerCreateException(int errCode) {
            super("Failed create BatchImageWorker: " + errCode);
            mError = errCode;
        }

        public int getErrorCode() {
            return mError;
        }
    }
}
