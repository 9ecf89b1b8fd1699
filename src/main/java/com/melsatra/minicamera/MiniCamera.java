/*
 * Wraps a camera in a blocking facade. Each public operation except the static dev-mode switch is
 * posted to one private HandlerThread. The calling thread then waits until that operation has run
 * against a single CameraImplement. syncExecute and syncExecuteTask carry results and failures
 * back through small arrays and rethrow failures as RuntimeException. The storage, firmware and
 * device-check methods catch their checked exceptions inside the task and rethrow them on the
 * caller. Public methods are synchronized, so concurrent callers run one at a time; after release,
 * any further call that posts a task throws.
 */
package com.melsatra.minicamera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.minicamera.render.RenderMode;
import com.melsatra.nativeutils.Log;

import java.io.IOException;

public class MiniCamera {

    private static final String TAG = "MiniCamera";

    /**
     * Owns the worker thread on which every CameraImplement call runs; release sets it to null
     * once the thread has been joined.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Looper of the worker thread, handed to CameraImplement when it is constructed on that
     * thread.
     */
    private Looper mLooper;

    /**
     * Recording flag kept on the caller side under this object's lock. The start methods set it
     * before posting, so it stays true if the start call throws, until stopRecord or resetRecord
     * clears it.
     */
    private boolean mRecordStarted;
    /**
     * Once true, syncExecute and syncExecuteTask refuse to post, and release does nothing beyond
     * logging.
     */
    private boolean mReleased;
    /**
     * Created on the worker thread and touched only inside posted tasks, never directly from a
     * caller thread.
     */
    private CameraImplement mImpl;

    /**
     * Runs r on the worker and has the caller wait on the TaskWaiter. done() is called after the
     * catch, so a throwing task still signals it. Any Throwable is logged and rethrown on the
     * caller wrapped in a RuntimeException, so a checked exception loses its type here.
     */
    private void syncExecute(Runnable r) {
        if (mReleased) {
            throw new RuntimeException("Camera released");
        }
        // One-slot holder, because the anonymous runnable can only capture effectively final
        // locals; it stays null on success.
        final Throwable[] exception = new Throwable[1];
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    exception[0] = e;
                }
                taskWaiter.done();
            }
        });
        taskWaiter.await();
        if (exception[0] != null) {
            Log.e(TAG, "[CameraWrapper] CameraImplement execute error: " + exception[0]);
            exception[0].printStackTrace();
            throw new RuntimeException(exception[0]);
        }
    }

    /**
     * Works like syncExecute but hands back the task's value: slot 0 receives a thrown Throwable
     * and slot 1 the result.
     */
    private <T> T syncExecuteTask(Task<T> r) {
        if (mReleased) {
            throw new RuntimeException("Camera released");
        }
        final Object[] results = new Object[2];
        final TaskWaiter taskWaiter = new TaskWaiter();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    results[1] = r.run();
                } catch (Throwable e) {
                    results[0] = e;
                }
                taskWaiter.done();
            }
        });
        taskWaiter.await();
        if (results[0] != null) {
            Log.e(TAG, "[CameraWrapper] CameraImplement execute error: " + results[0]);
            ((Throwable) results[0]).printStackTrace();
            throw new RuntimeException((Throwable) results[0]);
        }
        // Reached only when no Throwable was recorded; the cast to T is unchecked, and the value
        // may be null if the task returned null.
        return (T) results[1];
    }

    /**
     * Polls the implementation every 10 ms until it reports no noncancelable task. Each check is a
     * separate posted task, so the worker is not held between polls. An interrupt during the sleep
     * is printed and polling continues.
     */
    private void waitNoncancelableTaskComplete() {
        while (true) {
            boolean running = syncExecuteTask(new Task<Boolean>() {
                @Override
                public Boolean run() {
                    return mImpl.isNoncancelableTaskRunning();
                }
            });
            if (running) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
    }

    /**
     * Starts the worker and builds the CameraImplement on it, blocking until construction ends, so
     * an exception there surfaces as a RuntimeException. HandlerThread.getLooper waits for the
     * started thread to prepare its looper.
     */
    public MiniCamera(final Context context, final Callbacks callbacks, final Handler callbackHandler) {
        mHandlerThread = new HandlerThread("MiniCamera");
        mHandlerThread.start();

        mLooper = mHandlerThread.getLooper();
        mHandler = new Handler(mHandlerThread.getLooper());

        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl = new CameraImplement(mLooper, context, callbacks, callbackHandler);
            }
        });
    }

    public synchronized void setInfoUpdateListener(final Handler handler, final InfoUpdateListener l) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.setInfoUpdateListener(handler, l);
            }
        });
    }

    public synchronized void open(final String panoOffset) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.open(panoOffset);
            }
        });
    }

    /**
     * Waits out noncancelable work before posting the close. mReleased stays false, so later calls
     * still post tasks.
     */
    public synchronized void close() {
        waitNoncancelableTaskComplete();
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.close();
            }
        });
    }

    /**
     * Writes one frame per line, each followed by a newline; an empty array yields an empty
     * string.
     */
    private static String stackTraceToString(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : stackTrace) {
            sb.append(e.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Logs the caller's stack on every call, released or not. The implementation is released on
     * the worker before quit, and join then waits for the thread to end. mReleased is set only
     * after that, so the posted release task still passes the released check.
     */
    public synchronized void release() {
        Log.i(TAG, "release MiniCamera: \n" + stackTraceToString(Thread.currentThread().getStackTrace()));
        if (!mReleased) {
            waitNoncancelableTaskComplete();
            syncExecute(new Runnable() {
                @Override
                public void run() {
                    mImpl.release();
                }
            });
            mHandlerThread.quit();
            try {
                // If interrupted, the exception is printed and the camera is still marked
                // released, though the join may not have finished.
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandlerThread = null;
            mReleased = true;
        }
    }

    /**
     * Releases from the finalizer if the owner never did; release is synchronized, so this takes
     * the same lock as the other calls.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public synchronized void setVideoParam(
            final int videoWidth,
            final int videoHeight,
            final int fps,
            final int format,
            final int bitrate,
            final TimestampCarryOption timestampCarryOption
    ) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.setVideoParam(videoWidth, videoHeight, fps, format, bitrate, timestampCarryOption);
            }
        });
    }

    public synchronized void setStillImageParam(
            final int stillImageFormat,
            final int stillImageWidth,
            final int stillImageHeight
    ) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.setStillImageParam(stillImageFormat, stillImageWidth, stillImageHeight);
            }
        });
    }

    public synchronized void setSurface(final Surface surface) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.setSurface(surface);
            }
        });
    }

    public synchronized Surface getSurface() {
        return syncExecuteTask(new Task<Surface>() {
            @Override
            public Surface run() {
                return mImpl.getSurface();
            }
        });
    }

    public synchronized void updatePanoOffset(final String offset) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.updatePanoOffset(offset);
            }
        });
    }

    public synchronized void setGyroRebaseMatrix(final float[] matrix3) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.setGyroRebaseMatrix(matrix3);
            }
        });
    }

    public synchronized void switchRenderMode(final RenderMode renderMode) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.switchRenderMode(renderMode);
            }
        });
    }

    /**
     * The implementation's status code comes back through a one-slot array, since syncExecute
     * returns nothing; it is passed on without being checked here.
     */
    public synchronized int startStreaming() {
        final int[] errCode = new int[1];
        syncExecute(new Runnable() {
            @Override
            public void run() {
                errCode[0] = mImpl.startStreaming();
            }
        });
        return errCode[0];
    }

    /**
     * Like close, this waits until no noncancelable task is running before posting the stop.
     */
    public synchronized void stopStreaming() {
        waitNoncancelableTaskComplete();
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.stopStreaming();
            }
        });
    }

    public synchronized void captureStillImage(final String filePath) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.captureStillImage(filePath);
            }
        });
    }

    public synchronized void captureStillImage(final String filePath, final boolean stitching) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.captureStillImage(filePath, stitching);
            }
        });
    }

    public synchronized void takePhoto(final int cloudStillImageVideoWidth, final int cloudStillImageVideoHeight, final String filePath) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.takePhoto(cloudStillImageVideoWidth, cloudStillImageVideoHeight, filePath);
            }
        });
    }

    public synchronized void suggestApplyGyroStabilizer(final boolean isApply, final boolean withoutYawRotation) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.suggestApplyGyroStabilizer(isApply, withoutYawRotation);
            }
        });
    }

    /**
     * Shares the recording flag with startRecord, so only one recording of either kind can be
     * started at a time through this object. A second start throws IllegalStateException without
     * posting anything.
     */
    public synchronized void startOriginalRecord(final String filePath) {
        if (mRecordStarted) {
            throw new IllegalStateException("camera is recording");
        }
        mRecordStarted = true;
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.startOriginalRecord(filePath);
            }
        });
    }

    public synchronized void startRecord(
            final int videoWidth,
            final int videoHeight,
            final int fps,
            final int bitrate,
            final String format,
            final RenderMode renderMode,
            final String filePath
    ) {
        if (mRecordStarted) {
            throw new IllegalStateException("camera is recording");
        }
        mRecordStarted = true;
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.startRecord(videoWidth, videoHeight, fps, bitrate, format, renderMode, filePath);
            }
        });
    }

    /**
     * The flag is cleared before the stop is posted, so even if the implementation's stopRecord
     * throws, a new recording may be started next.
     */
    public synchronized void stopRecord() {
        if (!mRecordStarted) {
            throw new IllegalStateException("camera is not recording");
        }
        mRecordStarted = false;
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.stopRecord();
            }
        });
    }

    /**
     * Clears the flag with no recording check and then posts the reset, which also clears a flag
     * left set by a failed start.
     */
    public synchronized void resetRecord() {
        mRecordStarted = false;
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.resetRecord();
            }
        });
    }

    public synchronized void enableRecordAudio(final boolean enable) {
        syncExecute(new Runnable() {
            @Override
            public void run() {
                mImpl.enableRecordAudio(enable);
            }
        });
    }

    public synchronized int getPreviewWidth() {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.getPreviewWidth();
            }
        });
    }

    public synchronized int getPreviewHeight() {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.getPreviewHeight();
            }
        });
    }

    public synchronized ByteBuf getLatestIDRFrame() {
        return syncExecuteTask(new Task<ByteBuf>() {
            @Override
            public ByteBuf run() {
                return mImpl.getLatestIDRFrame();
            }
        });
    }

    public synchronized float[] getCurrentGyroMatrix() {
        return syncExecuteTask(new Task<float[]>() {
            @Override
            public float[] run() {
                return mImpl.getCurrentGyroMatrix();
            }
        });
    }

    /**
     * Selects which stored camera item readCameraData and writeCameraData access; each constant
     * maps to one read and one write method of the implementation.
     */
    enum StorageIndex {
        Offset,
        Uuid,
        SerialNo,
        Activation,
        DataLayoutVersion,
    }

    /**
     * The task catches the two checked I/O exceptions itself so that syncExecute does not wrap
     * them. Slot 0 holds the data, slot 1 a CameraIOException and slot 2 a UsbIOException. The
     * caller rethrows them with their own types, CameraIOException first. The return cast to T is
     * unchecked, so each public reader relies on the item matching its declared type.
     */
    private <T> T readCameraData(final MiniCamera.StorageIndex storageIndex) throws CameraIOException, UsbIOException {
        final Object[] result = new Object[3];
        syncExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object data = null;
                    if (storageIndex == MiniCamera.StorageIndex.Offset) {
                        data = mImpl.readCameraPanoOffset();
                    } else if (storageIndex == MiniCamera.StorageIndex.Uuid) {
                        data = mImpl.readUUID();
                    } else if (storageIndex == MiniCamera.StorageIndex.SerialNo) {
                        data = mImpl.readCameraSerialInfo();
                    } else if (storageIndex == MiniCamera.StorageIndex.Activation) {
                        data = mImpl.readCameraActivationInfo();
                    } else if (storageIndex == MiniCamera.StorageIndex.DataLayoutVersion) {
                        data = mImpl.readCameraDataLayoutVersion();
                    }
                    result[0] = data;
                } catch (CameraIOException e) {
                    result[1] = e;
                } catch (UsbIOException e) {
                    result[2] = e;
                }
            }
        });
        if (result[1] != null) {
            throw (CameraIOException) result[1];
        } else if (result[2] != null) {
            throw (UsbIOException) result[2];
        } else {
            return (T) result[0];
        }
    }

    /**
     * Uses the same slots for errors as readCameraData. data is cast inside the task to String, or
     * to CameraDataLayoutVersion for that index. A mismatched type would throw ClassCastException
     * on the worker, which syncExecute rethrows as RuntimeException; the public writers pass
     * matching types.
     */
    private <T> void writeCameraData(final MiniCamera.StorageIndex storageIndex, final T data) throws CameraIOException, UsbIOException {
        final Object[] result = new Object[3];
        syncExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (storageIndex == MiniCamera.StorageIndex.Offset) {
                        mImpl.writeCameraPanoOffset((String) data);
                    } else if (storageIndex == MiniCamera.StorageIndex.Uuid) {
                        mImpl.writeUUID((String) data);
                    } else if (storageIndex == MiniCamera.StorageIndex.SerialNo) {
                        mImpl.writeCameraSerialInfo((String) data);
                    } else if (storageIndex == MiniCamera.StorageIndex.Activation) {
                        mImpl.writeCameraActivationInfo((String) data);
                    } else if (storageIndex == MiniCamera.StorageIndex.DataLayoutVersion) {
                        mImpl.writeCameraDataLayoutVersion((CameraDataLayoutVersion) data);
                    }
                } catch (CameraIOException e) {
                    result[1] = e;
                } catch (UsbIOException e) {
                    result[2] = e;
                }
            }
        });
        if (result[1] != null) {
            throw (CameraIOException) result[1];
        } else if (result[2] != null) {
            throw (UsbIOException) result[2];
        }
    }

    public synchronized String readCameraPanoOffset() throws CameraIOException, UsbIOException {
        return readCameraData(StorageIndex.Offset);
    }

    public synchronized String readUUID() throws CameraIOException, UsbIOException {
        return readCameraData(StorageIndex.Uuid);
    }

    public synchronized String readCameraSerialInfo() throws CameraIOException, UsbIOException {
        return readCameraData(StorageIndex.SerialNo);
    }

    public synchronized String readCameraActivationInfo() throws CameraIOException, UsbIOException {
        return readCameraData(StorageIndex.Activation);
    }

    public synchronized CameraDataLayoutVersion readCameraDataLayoutVersion() throws CameraIOException, UsbIOException {
        return readCameraData(StorageIndex.DataLayoutVersion);
    }

    public synchronized void writeCameraPanoOffset(final String panoOffset) throws CameraIOException, UsbIOException {
        writeCameraData(StorageIndex.Offset, panoOffset);
    }

    public synchronized void writeUUID(final String uuid) throws CameraIOException, UsbIOException {
        writeCameraData(StorageIndex.Uuid, uuid);
    }

    public synchronized void writeCameraSerialInfo(final String jsonString) throws CameraIOException, UsbIOException {
        writeCameraData(StorageIndex.SerialNo, jsonString);
    }

    public synchronized void writeCameraActivationInfo(final String jsonString) throws CameraIOException, UsbIOException {
        writeCameraData(StorageIndex.Activation, jsonString);
    }

    public synchronized void writeCameraDataLayoutVersion(final CameraDataLayoutVersion version) throws CameraIOException, UsbIOException {
        writeCameraData(StorageIndex.DataLayoutVersion, version);
    }

    /**
     * Returns the implementation's status code unchanged, and the other XU setters, the power-line
     * call and the LED calls below do the same.
     */
    public synchronized int setAutoExposeXU(final boolean enable) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setAutoExposeXU(enable);
            }
        });
    }

    public synchronized int setISOXU(final int value) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setISOXU(value);
            }
        });
    }

    public synchronized int setEVXU(final int value) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setEVXU(value);
            }
        });
    }

    public synchronized int setWhiteBalanceXU(final int value) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setWhiteBalanceXU(value);
            }
        });
    }

    public synchronized int setShutterXU(final int value) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setShutterXU(value);
            }
        });
    }

    public synchronized int setPowerLineFrequency(final int powerLineFrequency) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.setPowerLineFrequency(powerLineFrequency);
            }
        });
    }

    /**
     * The task returns its IOException as a value rather than throwing it, because Task.run
     * declares no checked exceptions. The caller then throws a new IOException with that one as
     * its cause.
     */
    public synchronized void readFwVersion(final FwVersionInfo fwVersionInfo) throws IOException {
        IOException e = syncExecuteTask(new Task<IOException>() {
            @Override
            public IOException run() {
                try {
                    mImpl.readFwVersion(fwVersionInfo);
                    return null;
                } catch (IOException e) {
                    return e;
                }
            }
        });
        if (e != null) {
            throw new IOException(e);
        }
    }

    public synchronized String readFwBuildDate() {
        return syncExecuteTask(new Task<String>() {
            @Override
            public String run() {
                return mImpl.readFwBuildDate();
            }
        });
    }

    public synchronized int ledOn(final LedColor ledColor, final boolean enableBlink, final int blinkPeriodMs) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.ledOn(ledColor, enableBlink, blinkPeriodMs);
            }
        });
    }

    public synchronized int ledOff(final LedColor ledColor) {
        return syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                return mImpl.ledOff(ledColor);
            }
        });
    }

    /**
     * On UsbIOException the task stores it and returns a placeholder 0, which is discarded. The
     * exception is rethrown unwrapped on the caller.
     */
    public synchronized int verifyDevice() throws UsbIOException {
        final Object[] exception = new Object[1];
        int ret = syncExecuteTask(new Task<Integer>() {
            @Override
            public Integer run() {
                try {
                    return mImpl.verifyDevice();
                } catch (UsbIOException e) {
                    exception[0] = e;
                    return 0;
                }
            }
        });
        if (exception[0] != null) {
            throw (UsbIOException) exception[0];
        } else {
            return ret;
        }
    }

    /**
     * Uses the same capture-and-rethrow pattern for UsbIOException; any other failure still
     * arrives as RuntimeException from syncExecute.
     */
    public synchronized void setJpegQfactor(final int qfactor) throws UsbIOException {
        final UsbIOException[] ex = new UsbIOException[1];
        syncExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    mImpl.setJpegQfactor(qfactor);
                } catch (UsbIOException e) {
                    ex[0] = e;
                }
            }
        });
        if (ex[0] != null) {
            throw ex[0];
        }
    }

    /**
     * Static and never posted, so it runs on the calling thread and needs no MiniCamera instance,
     * released or not.
     */
    public static void setCameraDevMode(boolean devMode) {
        CameraImplement.setCameraDevMode(devMode);
    }

    public final static String VIDEO_FORMAT_MP4 = "mp4";
    public final static String VIDEO_FORMAT_FLV = "flv";

    /**
     * Value-returning counterpart of Runnable for syncExecuteTask; run declares no checked
     * exceptions, so tasks must catch their own.
     */
    private interface Task<T> {
        T run();
    }
}
