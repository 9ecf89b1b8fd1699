/*
 * Java side of a native GL render target. Frames enter through putFrame or an input Surface, and
 * each rendered result comes back as a ShadowTexture through the registered callback. A Bundle
 * given with a frame is held in a map under a fresh id, and only that id passes through native
 * code. notifyFrameRender then moves the Bundle back onto the texture. Set the callback before
 * frames render, because notifyFrameRender calls it without a null check.
 */
package com.melsatra.arplayer;

import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Surface;

public class GlTarget {
    static {
        // Loads the native libraries before any native method of this class can run.
        ARPlayer.NativeLibsLoader.load();
    }

    public interface OnFrameRenderCallback {
        void onFrameRender(GlTarget self, ShadowTexture texture);
    }

    private long mNativeInstance;
    private boolean mReleased;
    private Surface mSurface;
    private OnFrameRenderCallback mCallback;

    // opaque bundles are kept on the Java side, keyed by an id passed through native code
    private volatile long mOpaqueId;
    private final LongSparseArray<Bundle> mOpaqueMap = new LongSparseArray<>();

    public GlTarget() {
        nativeCreate(0);
    }

    public GlTarget(long sharedEglContext) {
        nativeCreate(sharedEglContext);
    }

    public void release() {
        // The flag is set before the native call so finalize does not release a second time.
        mReleased = true;
        nativeRelease();
    }

    public void createInputSurface() {
        // Created once; later calls return the same Surface.
        if (mSurface == null) {
            mSurface = nativeCreateInputSurface();
        }
    }

    public Surface getInputSurface() {
        return mSurface;
    }

    public Surface ensureInputSurface() {
        createInputSurface();
        return mSurface;
    }

    public int putFrame(SelfRenderableFrame frame, long pts, Bundle opaqueBundle) {
        long opaqueId;
        synchronized (mOpaqueMap) {
            // Pre-increment under the lock makes ids start at 1 and stay unique, which leaves 0 to
            // mean no bundle; the third frame put gets id 3.
            opaqueId = ++mOpaqueId;
            mOpaqueMap.append(opaqueId, opaqueBundle);
        }
        return nativePutFrame(frame, pts, opaqueId);
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    public void setOnFrameRenderCallback(OnFrameRenderCallback callback) {
        mCallback = callback;
    }

    private void notifyFrameRender(ShadowTexture texture) {
        long opaqueId = texture.getOpaqueId();
        // Id 0 carries no bundle. Otherwise the entry is removed on lookup, so each bundle is
        // handed out once and a repeated id yields null.
        if (opaqueId != 0) {
            Bundle opaqueObject;
            synchronized (mOpaqueMap) {
                opaqueObject = mOpaqueMap.get(opaqueId);
                mOpaqueMap.remove(opaqueId);
            }
            texture.setOpaqueObject(opaqueObject);
        }
        mCallback.onFrameRender(this, texture);
    }

    public void setTextureCount(int n) {
        nativeSetTextureCount(n);
    }

    private native void nativeCreate(long sharedEglContext);

    private native void nativeRelease();

    private native Surface nativeCreateInputSurface();

    private native int nativePutFrame(SelfRenderableFrame frame, long pts, long opaqueId);

    private native void nativeSetTextureCount(int n);
}
