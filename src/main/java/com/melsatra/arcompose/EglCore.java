/*
 * Owns one EGL display and one GLES 2 context created through the EGL10 binding, and makes the
 * surfaces that context draws into. The constructor does all setup and throws on any failure, so
 * an instance holds a usable display, config and context until release. Window and pbuffer
 * surfaces come from the same chosen config, so they match the context. Callers own each surface
 * and must pass it to destroyEglSurface, since release only unbinds and tears down the context and
 * display.
 */
package com.melsatra.arcompose;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL display and a GLES2 context (shared with the given one) plus its surfaces. With
 * recordable, the config can feed a MediaCodec input surface.
 */
public class EglCore {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * One EGL10 instance is used for every call below, so all of them act through the same
     * binding.
     */
    private final EGL10 mEgl = (EGL10) EGLContext.getEGL();
    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, boolean recordable) {
        mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major and minor version into the array, which is then
        // discarded.
        if (mDisplay == EGL10.EGL_NO_DISPLAY || !mEgl.eglInitialize(mDisplay, new int[2])) {
            throw new RuntimeException("unable to initialize EGL");
        }
        // Both lists ask for 8-bit RGBA with GLES 2 rendering; the recordable list only adds
        // EGL_RECORDABLE_ANDROID set to 1.
        int[] attribs = recordable ? new int[]{
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE} : new int[]{
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is kept. count[0] is 0 when nothing matches, and
        // eglChooseConfig does not report that as a failure, so both are checked.
        if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, count) || count[0] == 0) {
            throw new RuntimeException("no EGL config");
        }
        mConfig = configs[0];
        // A null sharedContext means no sharing; otherwise objects such as textures of
        // sharedContext are usable in this context too.
        mContext = mEgl.eglCreateContext(mDisplay, mConfig,
                sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        EGLSurface eglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
        }
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface eglSurface = mEgl.eglCreatePbufferSurface(mDisplay, mConfig,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed: " + mEgl.eglGetError());
        }
        return eglSurface;
    }

    /**
     * Binds the context to the calling thread, so the GL calls made afterwards on that thread draw
     * into drawSurface.
     */
    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        if (!mEgl.eglMakeCurrent(mDisplay, drawSurface, readSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEgl.eglGetError());
        }
    }

    /**
     * Unlike the other methods, a failure here returns false instead of throwing.
     */
    public boolean swapBuffers(EGLSurface eglSurface) {
        return mEgl.eglSwapBuffers(mDisplay, eglSurface);
    }

    /**
     * Null and EGL_NO_SURFACE are ignored, so a surface that was never created can be passed
     * safely.
     */
    public void destroyEglSurface(EGLSurface eglSurface) {
        if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglDestroySurface(mDisplay, eglSurface);
        }
    }

    public EGLContext getEGLContext() {
        return mContext;
    }

    /**
     * The context is unbound before it is destroyed. Resetting both fields afterwards makes a
     * second call skip the EGL calls.
     */
    public void release() {
        if (mDisplay != EGL10.EGL_NO_DISPLAY) {
            mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroyContext(mDisplay, mContext);
            mEgl.eglTerminate(mDisplay);
        }
        mDisplay = EGL10.EGL_NO_DISPLAY;
        mContext = EGL10.EGL_NO_CONTEXT;
    }
}
