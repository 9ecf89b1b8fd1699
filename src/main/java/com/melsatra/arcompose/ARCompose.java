/*
 * Java front for a native session, where each setter passes straight to native code. open starts
 * the work and waitEnd blocks until it ends. Native code reports back through postEventFromNative;
 * each event is posted to the handler, so listeners always run on the constructor's looper rather
 * than the calling thread. release is safe to call more than once and drops undelivered events.
 */
package com.melsatra.arcompose;

import android.os.Handler;
import android.os.Looper;

/**
 * One decode, filter, encode and mux session of libarcompose. Options are "Component:Key=value"
 * strings; the filter runs on the native GL thread for each frame. Progress, completion, errors
 * and output growth come back from native code through postEventFromNative and reach the
 * listeners on the looper given to the constructor.
 */
public class ARCompose {
    /**
     * Event codes sent by native code as what. The values must match the native side, and unknown
     * codes are ignored.
     */
    static final int EVENT_PROGRESS = 1;
    static final int EVENT_COMPLETE = 2;
    static final int EVENT_ERROR = 3;
    static final int EVENT_OUTPUT_FILE_UPDATE = 4;

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(int error);
    }

    public interface OnProgressListener {
        void onProgress(int progress);
    }

    public interface OnOutputFileUpdateListener {
        void onOutputFileUpdate();
    }

    private long mNativeInstance;
    private final Handler mHandler;
    private OnCompleteListener mOnCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnProgressListener mOnProgressListener;
    private OnOutputFileUpdateListener mOutputFileUpdateListener;
    /**
     * Guards release so the native release runs at most once.
     */
    private boolean mReleased;

    /**
     * False when the native libraries cannot be loaded.
     */
    public static boolean isAvailable() {
        // Throwable is caught because a failed library load throws an Error, such as
        // UnsatisfiedLinkError, rather than an Exception.
        try {
            NativeLibsLoader.load();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public ARCompose(Looper looper) {
        // Libraries are loaded before any native method is called. Unlike in isAvailable, a load
        // failure propagates from here.
        NativeLibsLoader.load();
        // Every listener call is posted to this handler, so listeners run on the looper's thread.
        mHandler = new Handler(looper);
        nativeCreate();
    }

    /**
     * format names the container when it cannot be told from the path; null guesses it.
     */
    public void setDataSource(String path, String format) {
        nativeSetDataSource(path, format);
    }

    public void setOutput(String path) {
        nativeSetOutput(path);
    }

    public void setOption(String option) {
        nativeSetOption(option);
    }

    public void setTextureFilter(DirectTextureFilter filter, boolean renderResultNeedMirror) {
        nativeSetTextureFilter(filter, renderResultNeedMirror);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setOutputFileUpdateListener(OnOutputFileUpdateListener listener) {
        mOutputFileUpdateListener = listener;
    }

    /**
     * Starts the session; a failure to start is reported to the error listener as well.
     */
    public int open() {
        int retv = nativeOpen();
        // A nonzero result is also posted to the error listener, so a caller can rely on the
        // listener alone; it arrives later, on the looper.
        if (retv != 0) {
            postEventFromNative(EVENT_ERROR, retv);
        }
        return retv;
    }

    /**
     * Blocks until the session ends and returns its result, 0 on success.
     */
    public int waitEnd() {
        // When called on the handler's looper thread, listener events posted during the wait only
        // run after it returns.
        return nativeWaitEnd();
    }

    public void release() {
        if (!mReleased) {
            mReleased = true;
            nativeRelease();
            // Events still queued are dropped, so none of them reach a listener after release.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // Called from native code
    private void postEventFromNative(final int what, final int arg) {
        // Listeners are read when the task runs, not when it is posted, so changing a listener
        // affects events already queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    // Only progress and error use arg; complete and file-update ignore it.
                    case EVENT_PROGRESS:
                        if (mOnProgressListener != null) {
                            mOnProgressListener.onProgress(arg);
                        }
                        break;
                    case EVENT_COMPLETE:
                        if (mOnCompleteListener != null) {
                            mOnCompleteListener.onComplete();
                        }
                        break;
                    case EVENT_ERROR:
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(arg);
                        }
                        break;
                    case EVENT_OUTPUT_FILE_UPDATE:
                        if (mOutputFileUpdateListener != null) {
                            mOutputFileUpdateListener.onOutputFileUpdate();
                        }
                        break;
                }
            }
        });
    }

    private native void nativeCreate();

    private native void nativeSetDataSource(String path, String format);

    private native void nativeSetOutput(String path);

    private native void nativeSetOption(String option);

    private native void nativeSetTextureFilter(DirectTextureFilter filter, boolean renderResultNeedMirror);

    private native int nativeOpen();

    private native int nativeWaitEnd();

    private native void nativeRelease();
}
