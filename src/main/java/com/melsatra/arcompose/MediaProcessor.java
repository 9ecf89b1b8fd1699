/*
 * Schedules batch image tasks onto a small pool of native-backed image workers. Every change to
 * the worker list, the pending queue and each worker's running count happens on one private
 * handler thread, so none of that state needs locks. A new task goes to the first worker whose
 * build task it is compatible with. Failing that, it gets a new worker while under the limit, or
 * else waits in a FIFO queue. Worker completions are posted back to the same thread, which updates
 * the count, hands the result to the task and then retries the queue. release() tears everything
 * down on that thread and waits for it to quit.
 */
package com.melsatra.arcompose;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.nativeutils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Media processor, running batch tasks on a limited number of image workers.
 */
public class MediaProcessor {

    public static final String TAG = "MediaProcessor";

    static {
        NativeLibsLoader.load();
    }

    /**
     * The constructor always replaces this default with a value picked from total device RAM.
     */
    private int mWorkerLimit = 2;

    /**
     * Bookkeeping for one worker. initTask is the task the worker was built from, and later tasks
     * are checked for compatibility against it.
     */
    private static class WorkerInfo {
        public BatchImageWorker worker;
        public BatchTask initTask;
        public int runningTask;         // reset to 0 when queueing tasks are cancelled
        public boolean released;        // debug
    }

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Only read or changed inside runnables posted to mHandler.
     */
    private ArrayList<WorkerInfo> mWorkers = new ArrayList<>(0);
    private LinkedList<BatchTask> mPendingTasks = new LinkedList<>();
    private Context mAppContext;
    /**
     * Set on the caller's thread before teardown is posted, so a second release() returns at once.
     */
    private boolean mReleased;

    public MediaProcessor(Context ctx) {
        mAppContext = ctx.getApplicationContext();

        // For example, 3500 MB gives 3 workers, 6000 MB gives 4, and 2048 MB gives 2.
        int ramSize = getRamSizeMB();
        if (ramSize >= 4096) {
            mWorkerLimit = 4;
        } else if (ramSize >= 3072) {
            mWorkerLimit = 3;
        } else {
            mWorkerLimit = 2;
        }

        Log.i(TAG, "total ram size: " + ramSize + "MB, worker limit: " + mWorkerLimit);

        mHandlerThread = new HandlerThread("MediaProcessor");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Task init and worker choice run later on the handler thread. Every outcome, including
     * failure, reaches the caller through task.onTaskComplete.
     */
    public void submit(final BatchTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onSubmit(task);
            }
        });
    }

    /**
     * Only tasks queued inside the workers are cancelled. mPendingTasks is left as it is.
     */
    public void cancelAllQueueingTasks() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancelAllQueueingTasks();
            }
        });
    }

    /**
     * Blocks the caller until the handler thread has quit. Work posted before this call runs
     * first, because the teardown runnable joins the back of the same queue.
     */
    public void release() {
        if (mReleased) {
            return;
        }

        Log.i(TAG, "release: " + this);

        mReleased = true;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "do release");
                for (WorkerInfo w : mWorkers) {
                    Log.i(TAG, "release one worker");
                    w.worker.release();

                    // debug
                    w.runningTask = 0;
                    w.initTask = null;
                    w.released = true;
                }
                mWorkers.clear();
                mPendingTasks.clear();
                // Ending the looper is what lets the join below return.
                mHandlerThread.quit();
            }
        });

        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void onCancelAllQueueingTasks() {
        Log.i(TAG, "onCancelAllQueueingTasks");

        for(WorkerInfo w : mWorkers) {
            w.worker.cancelAllQueueingTasks();
            // A zero count lets onProcessPendingTasks treat this worker as idle and recycle it.
            // Completions that still arrive take the else branch in onTaskComplete.
            w.runningTask = 0;
        }
    }

    private void onSubmit(final BatchTask task) {
        // A nonzero init result completes the task at once with that code and no output. No worker
        // is touched.
        int retv = task.initTask();
        if (retv != 0) {
            task.onTaskComplete(retv, null);
            return;
        }

        // Keeps FIFO order: once anything is pending, later tasks queue behind it even if a worker
        // could take them.
        if (mPendingTasks.isEmpty()) {
            // no pending, submit directly
            WorkerInfo workerInfo = null;

            for (WorkerInfo w : mWorkers) {
                // The first compatible worker wins, however many tasks it is already running.
                if (task.isCompatibleWithTask(w.initTask)) {
                    workerInfo = w;
                    break;
                }
            }

            if (workerInfo != null) {
                // submit to existed worker directly
                submitTask(task, workerInfo);
                return;
            }

            if (mWorkers.size() < mWorkerLimit) {
                // create new worker
                Log.i(TAG, "create worker");

                try {
                    // If building fails, nothing is added to mWorkers and the task completes with
                    // the exception's error code.
                    workerInfo = createWorkerInfo(task);
                    mWorkers.add(workerInfo);
                    submitTask(task, workerInfo);
                } catch (BatchImageWorker.WorkerCreateException e) {
                    Log.e(TAG, "failed create worker for task: " + task);
                    task.onTaskComplete(e.getErrorCode(), null);
                }
                return;
            }

            // no worker can submit current task
            Log.i(TAG, "no worker can submit current task, pending commit it: " + task);
            mPendingTasks.add(task);
            // All slots are full here, so this only makes progress if some worker's running count
            // has dropped to zero.
            onProcessPendingTasks();
            return;
        }

        // some tasks are pending, do nothing but queue current task
        Log.i(TAG, "pending commit task: " + task);
        mPendingTasks.add(task);
    }

    private void submitTask(BatchTask task, WorkerInfo workerInfo) {
        int retv = workerInfo.worker.submit(task);
        // A negative result fails the task at once and leaves the count unchanged. Zero or
        // positive counts as running.
        if (retv < 0) {
            Log.e(TAG, "failed submit task: " + retv);
            task.onTaskComplete(retv, null);
        } else {
            // onProcessPendingTasks finds idle workers by this count, so every accepted task must
            // be matched by one decrement in onTaskComplete.
            workerInfo.runningTask++;
            Log.i(TAG, "task submitted, id:" + task.id + "(@worker: " + workerInfo + ")");
        }
    }

    private WorkerInfo createWorkerInfo(BatchTask task) throws BatchImageWorker.WorkerCreateException {
        WorkerInfo workerInfo = new WorkerInfo();
        // The worker reports completion from its own context. Posting to mHandler keeps all
        // bookkeeping on the handler thread.
        workerInfo.worker = new BatchImageWorker(task, new BatchImageWorker.TaskCallback() {
            @Override
            public void onTaskComplete(final BatchImageWorker worker, final BatchTask task, final int result, final byte[] outImgBuf) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MediaProcessor.this.onTaskComplete(workerInfo, task, result, outImgBuf);
                    }
                });
            }
        });
        workerInfo.initTask = task;
        return workerInfo;
    }

    /**
     * Serves one pending task per call, and the next one too when building a worker fails. It tears
     * down the first idle worker, or uses a free slot, and builds a new one for the head task's
     * configuration. Tasks beyond that wait for later completions.
     */
    private void onProcessPendingTasks() {
        if (mPendingTasks.isEmpty()) {
            return;
        }

        Iterator<WorkerInfo> itr = mWorkers.iterator();
        WorkerInfo workerInfo = null;
        while(itr.hasNext()) {
            WorkerInfo w = itr.next();
            // A count of zero or below marks the worker idle. Cancellation also resets the count
            // to zero.
            if (w.runningTask <= 0) {
                // The worker is removed before it is released, so the list holds only live
                // workers.
                itr.remove();
                workerInfo = w;
                break;
            }
        }

        // With no idle worker and no free slot, the head task stays queued until a later
        // completion calls this again.
        if (workerInfo == null && mWorkers.size() >= mWorkerLimit) {
            return;
        }

        if (workerInfo != null) {
            Log.i(TAG, "release worker");
            workerInfo.worker.release();
            workerInfo.worker = null;
            workerInfo.initTask = null;
            workerInfo.runningTask = 0;
            workerInfo.released = true;
        }

        Log.i(TAG, "create new worker");

        // Always the oldest pending task, which keeps submission order.
        BatchTask task = mPendingTasks.removeFirst();

        try {
            workerInfo = createWorkerInfo(task);
            mWorkers.add(workerInfo);
        } catch (BatchImageWorker.WorkerCreateException e) {
            Log.e(TAG, "create worker for task: " + task + " failed");
            task.onTaskComplete(e.getErrorCode(), null);
            // The failed task has already been removed, so each recursive call shrinks the queue.
            // Recursion depth is therefore bounded by the number of pending tasks.
            onProcessPendingTasks();
            return;
        }

        // If this submit fails, the new worker stays in the list with a count of 0 and can be
        // recycled on the next call.
        submitTask(task, workerInfo);
    }

    /**
     * Runs on the handler thread, posted from the worker's callback in createWorkerInfo.
     */
    private void onTaskComplete(WorkerInfo workerInfo, final BatchTask task, int result, final byte[] outImgBuf) {
        Log.i(TAG, "task complete, task:" + task + "(@worker: " + workerInfo + "), result: " + result);

        // debug
        if (workerInfo.released) {
            // A completion posted for a worker that was already torn down is delivered to the task
            // without touching the bookkeeping.
            Log.i(TAG, "worker info released: " + workerInfo);
            task.onTaskComplete(result, outImgBuf);
            return;
        }

        // After cancelAllQueueingTasks the count may already be 0. The guard keeps it from going
        // negative.
        if (workerInfo.runningTask > 0) {
            workerInfo.runningTask--;
        } else {
            Log.i(TAG, "some task finished after cancel queueing tasks");
        }

        task.onTaskComplete(result, outImgBuf);

        // some worker maybe idle
        onProcessPendingTasks();
    }

    private int getRamSizeMB() {
        ActivityManager actManager = (ActivityManager)mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes. For example, 3,221,225,472 bytes gives 3072 MB, which means 3
        // workers.
        return (int)(memInfo.totalMem / 1024 / 1024);
    }

    @Override
    protected void finalize() throws Throwable {
        // If release() was never called, it runs here on the finalizer thread, including its join
        // on the handler thread.
        if (!mReleased) {
            Log.e(TAG, "MediaProcessor finalizing, force release! Must release manually");
            release();
        }
        super.finalize();
    }
}
