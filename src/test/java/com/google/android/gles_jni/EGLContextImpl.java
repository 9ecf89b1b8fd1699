/*
 * EGLImpl makes one per eglCreateContext; the handle it passes is dropped, so contexts differ only
 * by object identity.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * A context of the host's EGL 1.0 (see EGLImpl), in place of the platform's, whose GL object is
 * native: it is a handle only, and has no GL object (the app draws through GLES20, Robolectric's
 * no-ops).
 */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
