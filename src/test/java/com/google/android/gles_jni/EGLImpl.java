/*
 * The display and config are fixed singletons, and one counter hands out handles to contexts and
 * surfaces alike. eglMakeCurrent only records, per thread, the context that eglGetCurrentContext
 * returns. No call order is enforced: creating contexts or surfaces does not require eglInitialize
 * first, and a lifecycle call just reports success.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's EGL 1.0, a plain stand-in for the platform's native one, which a JVM cannot load
 * (Robolectric stands in for EGL14 only, and loads the javax.microedition.khronos.egl classes
 * outside its sandbox, where no shadow reaches them). Found on the test classpath before the
 * platform's copy, it is what EGLContext.getEGL() makes: one display and config, contexts and
 * surfaces as handles, the context made current kept per thread. It draws nothing: the GL calls
 * are Robolectric's no-ops. What the app never calls is unsupported.
 */
public class EGLImpl implements EGL10 {

    private final EGLDisplay mDisplay = new EGLDisplayImpl(1);
    private final EGLConfig mConfig = new EGLConfigImpl(1);
    /**
     * The display and config use 1; incrementAndGet returns 2 first, so the first context or
     * surface gets handle 2. Atomic, so threads creating objects at the same moment still get
     * distinct handles.
     */
    private final AtomicLong mHandles = new AtomicLong(1);
    /**
     * A thread that has never made a context current sees EGL_NO_CONTEXT.
     */
    private final ThreadLocal<EGLContext> mCurrent = ThreadLocal.withInitial(() -> EGL_NO_CONTEXT);

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return mDisplay;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        // True only for the display that eglGetDisplay returned; majorMinor is left unwritten.
        return display == mDisplay;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        // The attributes are ignored and at most one slot is filled. count is 1 even when configs
        // is null or size is 0, as in the count-only query.
        if (configs != null && size > 0) {
            configs[0] = mConfig;
        }
        count[0] = 1;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // share and attribs are ignored; every context is new and unrelated.
        return new EGLContextImpl(mHandles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return new EGLSurfaceImpl(mHandles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(mHandles.incrementAndGet());
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Any context is stored, EGL_NO_CONTEXT included, which is how a thread releases its
        // current context; the surfaces are not tracked.
        mCurrent.set(context);
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return mCurrent.get();
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        // mCurrent is not cleared here, so a thread keeps getting a destroyed context back until
        // it calls eglMakeCurrent again.
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public int eglGetError() {
        // Always success, since none of the calls above records an error.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        // From here on every method throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitGL() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException();
    }
}
