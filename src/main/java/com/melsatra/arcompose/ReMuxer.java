/*
 * Java front for a native remuxer that rewrites an input media file to an output file, optionally
 * tagging stereo and spherical projection metadata. The constructor creates the native side, and
 * the static block loads native libraries before any native call. After configuring through the
 * setters, callers run remux synchronously or remuxAsync and then poll with await and progress, or
 * stop it with cancel. Native code reports state changes through onState, and release frees the
 * native side exactly once, with finalize as a fallback.
 */
package com.melsatra.arcompose;

import android.os.Handler;

public class ReMuxer {
    public static final String SPHERICAL_PROJECTION_TYPE_MONO = "mono";
    public static final String SPHERICAL_PROJECTION_TYPE_LEFT_RIGHT = "left-right";
    public static final String SPHERICAL_PROJECTION_TYPE_TOP_BOTTOM = "top-bottom";

    public static final String STEREO_TYPE_EQUIRECTANGULAR = "equirectangular";

    /**
     * State codes seen by StateCallback and in WaitResult.state: Eos 0, Error 1, Canceled 2,
     * Working 3, Idle 4.
     */
    public static final int StateIdle = 4;
    public static final int StateWorking = 3;
    public static int StateEos = 0;
    public static int StateError = 1;
    public static int StateCanceled = 2;

    private long mNativeInstance;

    public interface StateCallback {
        void onState(int state, int errorCode, int progress);
    }

    private Handler mStateCallbackHandler;
    private StateCallback mStateCallback;

    private boolean mReleased;

    static {
        NativeLibsLoader.load();
    }

    public ReMuxer() {
        nativeCreate();
    }

    public void setInputFile(String file) {
        nativeSetInputFile(file);
    }

    public void setOutputFile(String file) {
        nativeSetOutputFile(file);
    }

    public void setOutputFormat(String format) {
        nativeSetOutputFormat(format);
    }

    public void setOutputStereoType(String typeText) {
        nativeSetOutputStereoType(typeText);
    }

    public void setOutputSphericalProjection(String typeText) {
        nativeSetOutputSphericalProjection(typeText);
    }

    public void setStateCallback(StateCallback callback) {
        mStateCallback = callback;
    }

    /**
     * Optional; when null, onState calls the callback directly on the thread native code used.
     */
    public void setStateCallbackHandler(Handler handler) {
        mStateCallbackHandler = handler;
    }

    public int remuxAsync() {
        return nativeRemuxAsync();
    }

    public int remux() {
        return nativeRemux();
    }

    /**
     * Returns a new WaitResult filled by nativeWait with the state and error code observed within
     * timeoutMs.
     */
    public WaitResult await(int timeoutMs) {
        WaitResult result = new WaitResult();
        nativeWait(timeoutMs, result);
        return result;
    }

    public double progress() {
        return nativeProgress();
    }

    public void cancel() {
        nativeCancel();
    }

    /**
     * mReleased makes repeated calls, including the one from finalize, reach nativeRelease only
     * once.
     */
    public void release() {
        if (!mReleased) {
            nativeRelease();
            mReleased = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public class WaitResult {
        public int state;
        public int errorCode;
    }

    private native void nativeCreate();

    private native void nativeSetInputFile(String file);

    private native void nativeSetOutputFile(String file);

    private native void nativeSetOutputFormat(String format);

    private native void nativeSetOutputStereoType(String typeText);

    private native void nativeSetOutputSphericalProjection(String typeText);

    private native int nativeRemuxAsync();

    private native int nativeRemux();

    private native void nativeCancel();

    private native void nativeWait(int timeoutMs, WaitResult waitResult);

    private native double nativeProgress();

    // Called from native code
    private void onState(final int state, final int errorCode, final int progress) {
        if (mStateCallback != null) {
            if (mStateCallbackHandler == null) {
                mStateCallback.onState(state, errorCode, progress);
            } else {
                mStateCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStateCallback.onState(state, errorCode, progress);
                    }
                });
            }
        }
    }

    private native void nativeRelease();
}
