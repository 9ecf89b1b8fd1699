/*
 * Handle to a native-backed texture that carries its size, its timestamps and the opaque Bundle
 * matched to its source frame. Instances come only from the private factory, which sets every
 * field at once. acquire and the two release calls forward to native code. Either release path
 * sets mReleased, so finalize releases directly only when neither has run.
 */
package com.melsatra.arplayer;

import android.os.Bundle;

import com.melsatra.nativeutils.Log;

public class ShadowTexture {
    private final static String TAG = "ShadowTexture";
    /**
     * Long.MIN_VALUE marks a timestamp that has no valid value.
     */
    public final static long INVALID_TIMESTAMP = Long.MIN_VALUE;

    private long mNativeInstance;
    private boolean mReleased;
    private int mWidth;
    private int mHeight;
    private long mOriginPts;// 原始PTS
    private long mFirstPts;

    /**
     * Zero when no Bundle came with the frame, in which case GlTarget leaves mOpaqueObject null.
     */
    private long mOpaqueId;
    private Bundle mOpaqueObject;

    public int acquire() {
        return nativeAcquire();
    }

    /**
     * Both release paths set the flag before the native call, so finalize does not release again.
     */
    public void insertGlSyncAndRelease() {
        mReleased = true;
        nativeInsertGlSyncAndRelease();
    }

    public void directRelease() {
        mReleased = true;
        nativeDirectRelease();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getOriginPts() {
        return mOriginPts;
    }

    public long getFirstPts() {
        return mFirstPts;
    }

    public long getOpaqueId() {
        return mOpaqueId;
    }

    public Bundle getOpaqueObject() {
        return mOpaqueObject;
    }

    public void setOpaqueObject(Bundle opaqueObject) {
        mOpaqueObject = opaqueObject;
    }

    /**
     * Private factory with no Java caller in this class; it fills each field directly because no
     * constructor takes these values.
     */
    private static ShadowTexture createShadowTexture(long nativeInstance, int width, int height,
                                                     long originPts, long firstPts, long opaqueId) {
        ShadowTexture texture = new ShadowTexture();
        texture.mNativeInstance = nativeInstance;
        texture.mWidth = width;
        texture.mHeight = height;
        texture.mOriginPts = originPts;
        texture.mFirstPts = firstPts;
        texture.mOpaqueId = opaqueId;
        return texture;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.i(TAG, "finalizing... ShadowTexture release!");
            directRelease();
        }
        super.finalize();
    }

    @Override
    public String toString() {
        return "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mOriginPts=" + mOriginPts +
                ", mFirstPts=" + mFirstPts;
    }

    private native int nativeAcquire();

    private native void nativeInsertGlSyncAndRelease();

    private native void nativeDirectRelease();
}
