/*
 * Thin Java face of a native player. Commands go straight to native methods. Native events come
 * back through three private methods that re-post onto a Handler built from the constructor's
 * looper, so listeners never run on the calling native thread. The static block loads the native
 * libraries before any native method runs, and the constructor calls nativeCreate once per
 * instance.
 */
package com.melsatra.arplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Media player of libarplayer (ffmpeg based): plays a file or stream into a Surface or a
 * GlTarget. Native code reports prepared, completion and errors through the nativeOn methods;
 * listeners run on the looper given to the constructor.
 */
public class ARPlayer {

    /**
     * load is synchronized, so concurrent class initialisers load the libraries only once.
     */
    public static class NativeLibsLoader {
        private static boolean sLoaded;

        public static synchronized void load() {
            if (sLoaded) {
                return;
            }
            System.loadLibrary("c++_shared");
            System.loadLibrary("yuv");
            System.loadLibrary("arffmpeg");
            System.loadLibrary("arplayer");
            // sLoaded is set only after all four loads succeed, so a load that throws leaves it
            // false and the next call starts again from the first library.
            sLoaded = true;
        }
    }

    public interface OnPreparedListener {
        void onPrepared(ARPlayer mp);
    }

    public interface OnErrorListener {
        void onError(ARPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(ARPlayer mp);
    }

    static {
        NativeLibsLoader.load();
    }

    private long mNativeInstance;
    private final Handler mHandler;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;

    public ARPlayer(Context context, Looper looper) {
        // The handler is built before nativeCreate, so mHandler is set before any native code of
        // this instance runs.
        mHandler = new Handler(looper);
        nativeCreate();
    }

    public void setOption(String key, boolean value) {
        // Every option travels as an int; true becomes 1 and false becomes 0.
        nativeSetOption(key, value ? 1 : 0);
    }

    public void setOption(String key, int value) {
        nativeSetOption(key, value);
    }

    /**
     * The listener field is read when the posted runnable runs, not when it is posted. A listener
     * set in between still receives the event, and a null listener drops it.
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    // Called from native code
    private void nativeOnPrepared() {
        // Posting moves delivery off the native caller's thread onto the looper given to the
        // constructor.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(ARPlayer.this);
                }
            }
        });
    }

    private void nativeOnCompletion() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(ARPlayer.this);
                }
            }
        });
    }

    /**
     * what and extra are copied into the runnable and reach the listener unchanged.
     */
    private void nativeOnError(final int what, final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ARPlayer.this, what, extra);
                }
            }
        });
    }

    private native void nativeCreate();

    private native void nativeSetOption(String key, int value);

    public native void setDataSource(String path);

    public native void setSurface(Surface surface);

    public native void setGlTarget(GlTarget glTarget);

    public native void prepareAsync();

    public native void start();

    /**
     * Runnables already posted to mHandler are not removed by any Java code in this class, so a
     * listener can still fire after release.
     */
    public native void release();
}
