/*
 * Plain value holder. The constructor stores each argument as given, keeping the two matrix arrays
 * by reference, so their contents can still change through the caller's arrays.
 */
package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGLContext;

/**
 * A rendered frame handed between GL contexts: texture, its matrices, the context that owns it
 * (also as a native handle) and its time stamp.
 */
public class ARTexture {
    /**
     * 4x4 identity; it is symmetric, so it reads the same in row-major or column-major order.
     */
    public static final float[] IDENTITY_MATRIX = {
            1.0f, 0, 0, 0,
            0, 1.0f, 0, 0,
            0, 0, 1.0f, 0,
            0, 0, 0, 1.0f
    };

    /**
     * OES is an external texture target and 2D a plain texture; they need different samplers.
     */
    public enum Type {
        GLES2_OES, GLES2_2D
    }

    public final int textureId;
    public final Type type;
    public final float[] matrix;
    public final float[] gyroMatrix;
    public final EGLContext eglContext;
    public final long nativeEglContext;
    public final long timestampNsSysClock;

    public ARTexture(int textureId, Type type, float[] matrix, float[] gyroMatrix, EGLContext eglContext, long nativeEglContext, long timestampNsSysClock) {
        this.textureId = textureId;
        this.type = type;
        this.matrix = matrix;
        this.gyroMatrix = gyroMatrix;
        this.eglContext = eglContext;
        this.nativeEglContext = nativeEglContext;
        this.timestampNsSysClock = timestampNsSysClock;
    }
}
