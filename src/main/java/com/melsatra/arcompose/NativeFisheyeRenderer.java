/*
 * Renderer implementation that hands all work to native code. The constructor only stores its
 * parameters, init() passes them to nativeInit, and render() forwards the texture and its matrix.
 * The gyro matrix is dropped. The native methods take no instance handle, so each call reaches
 * native state that is not tied to a handle on this object.
 */
package com.melsatra.arcompose;

public class NativeFisheyeRenderer implements Renderer {

    static {
        NativeLibsLoader.load();
    }

    private long mNativeInstance;
    private String mOffset;
    private int mTargetHeight;
    private final boolean mOESTexture;
    private boolean mRotateY;

    /**
     * These values are used only when init() passes them on, so changes would only take effect
     * through a new renderer.
     */
    public NativeFisheyeRenderer(String offset, int targetHeight, boolean OESTexture, boolean rotateY) {
        mOffset = offset;
        mTargetHeight = targetHeight;
        mOESTexture = OESTexture;
        mRotateY = rotateY;
    }

    @Override
    public int init() {
        nativeInit(mOffset, mTargetHeight, mOESTexture, mRotateY);
        return 0;
    }

    @Override
    public void deInit() {
        nativeDeinit();
    }

    /**
     * Render
     *
     * @param inputTexture  Input texture
     * @param stmatrix      Texture matrix
     * @param gyroMatrix2RC Ignored by this renderer
     * @return Result of the native render
     */
    @Override
    public int render(int inputTexture, float[] stmatrix, float[] gyroMatrix2RC) {
        // gyroMatrix2RC is never passed on.
        return nativeRender(inputTexture, stmatrix);
    }

    /**
     * @param textureFb Target frame buffer to render
     */
    @Override
    public void setTargetFb(int textureFb) {
        nativeSetTargetFb(textureFb);
    }

    private native int nativeInit(String offset, int targetHeight, boolean OESTexture, boolean rotateY);
    private native void nativeDeinit();
    private native int nativeRender(int inputTexture, float[] matrix);
    private native void nativeSetTargetFb(int fb);
}
