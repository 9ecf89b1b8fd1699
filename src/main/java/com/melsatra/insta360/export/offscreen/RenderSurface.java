/*
 * Runs a panorama renderer on its own looper thread that owns an EGL context. It draws either into
 * a window surface or, when no Surface is given, into a 1x1 offscreen surface plus a framebuffer
 * object sized to the output. The constructor starts the thread and blocks until its handler
 * exists. The methods that touch GL post a Runnable to that handler, so all GL work runs one task
 * at a time on that thread. setRenderer must be posted first, because on first use it creates the
 * EGL context, surface and FBO that resizing, render-target switching, rendering and capture rely
 * on.
 */
package com.melsatra.insta360.export.offscreen;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arcompose.EglCore;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.arcompose.JniUtils;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.util.ScreenGrab;

public class RenderSurface {

    static final String TAG = "RenderSurface";

    /**
     * A null value selects offscreen mode in init; resetSurface can replace it later.
     */
    private Surface mSurface; // maybe null
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    private EglCore mEglCore;
    private Insta360PanoRenderer mRenderer;
    protected int mWidth; // 输出宽
    protected int mHeight; // 输出高
    private FboTarget mFboTarget;
    private boolean mIsOffscreenMode;
    private EGLContext mSharedContext;
    /**
     * Read once in init, right after the context is made current; it stays 0 until setRenderer has
     * run on the GL thread.
     */
    private long mEGLContextNativeHandle;

    /**
     * The latch makes the constructor return only after mHandler is assigned on the new thread, so
     * calls made right after construction are posted rather than dropped. If await is interrupted,
     * the constructor returns anyway and mHandler may still be null.
     */
    public RenderSurface(Surface surface, final int width, final int height) {
        mWidth = width;
        mHeight = height;
        mSurface = surface;
        mSharedContext = EGL10.EGL_NO_CONTEXT;
        final CountDownLatch latch = new CountDownLatch(1);

        mThread = new Thread(new Runnable() {
            public void run() {
                Thread.currentThread().setName("RenderSurface");
                Log.i(TAG, "GL thread start : " + Thread.currentThread().getName());
                // prepare must run before the Handler is built on this thread; loop() then blocks
                // until releaseLooper quits it.
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());

                latch.countDown();

                Looper.loop();

                Log.i(TAG, "GL thread end");
            }
        });
        mThread.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private Thread mThread;
    private Handler mHandler;
    /**
     * Guards init so that a second setRenderer reuses the existing EGL context, surface and FBO.
     */
    private boolean mInitialized = false;

    public Handler getGLHandler() {
        return mHandler;
    }

    public EGLContext getEGLContext() {
        return mEglCore.getEGLContext();
    }

    public long getEGLContextNativeHandle() {
        return mEGLContextNativeHandle;
    }

    public void setRenderer(final Insta360PanoRenderer renderer) {
        runOnGLThread(new Runnable() {
            public void run() {
                setRendererAndInit(renderer);
            }
        });
    }

    /**
     * Runs on the GL thread. The renderer is taken through resume, surface creation (with -1
     * sizes), a size change to the current output size, and one frame, all against the context
     * init made current.
     */
    private void setRendererAndInit(Insta360PanoRenderer renderer) {
        mRenderer = renderer;
        if (!mInitialized) {
            init();
            mInitialized = true;
        }

        EGLContext eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();

        mRenderer.onResume();
        mRenderer.onRenderSurfaceCreated(null, (GL10) eglContext.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mWidth, mHeight);
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
    }

    /**
     * Requires setRenderer to have run first, since mFboTarget and mRenderer are only set there.
     * The FBO is resized before the renderer hears of the new size, so its next frame has a target
     * that matches.
     */
    public void onSurfaceSizeChanged(final int width, final int height) {
        runOnGLThread(new Runnable() {
            public void run() {
                mWidth = width;
                mHeight = height;
                mFboTarget.resize(width, height);

                EGLContext eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
                mRenderer.onRenderSurfaceSizeChanged((GL10) eglContext.getGL(), mWidth, mHeight);
            }
        });
    }

    /**
     * Framebuffer 0 is the default framebuffer of the current EGL surface. Otherwise
     * post-processing writes into the FBO, which is what capture reads back.
     */
    public void setRenderToScreen(final boolean renderToScreen) {
        runOnGLThread(new Runnable() {
            public void run() {
                if (renderToScreen) {
                    mRenderer.getPostProcessingManager().setTargetFb(0);
                } else {
                    mRenderer.getPostProcessingManager().setTargetFb(mFboTarget.getFramebuffer());
                }
            }
        });
    }

    /**
     * The context shares with mSharedContext, which the constructor sets to EGL_NO_CONTEXT.
     * makeCurrent must come before reading the native handle and before building the FBO, because
     * both act on the current context.
     */
    private void init() {
        if (mEglCore == null) {
            Log.i(TAG, "create egl context");
            mEglCore = new EglCore(mSharedContext, false);
        }

        if (mSurface != null) {
            mEglSurface = mEglCore.createWindowSurface(mSurface);
            mIsOffscreenMode = false;
            Log.i(TAG, "create  egl surface createWindowSurface");
        } else {
            Log.i(TAG, "create  egl surface createOffscreenSurface");
            // A 1x1 surface is enough here, because frames are drawn into the FBO sized mWidth x
            // mHeight.
            mEglSurface = mEglCore.createOffscreenSurface(1, 1);
            mIsOffscreenMode = true;
        }
        mEglCore.makeCurrent(mEglSurface, mEglSurface);

        mEGLContextNativeHandle = JniUtils.getCurrentEglContextNativeHandle();

        mFboTarget = new FboTarget(mWidth, mHeight);
    }

    /**
     * A null surface keeps whatever mEglSurface currently holds and only makes it current again.
     */
    public void resetSurface(final Surface surface) {
        runOnGLThread(new Runnable() {
            public void run() {
                mSurface = surface;
                if (mSurface != null) {
                    mEglSurface = mEglCore.createWindowSurface(mSurface);
                    mIsOffscreenMode = false;
                    android.util.Log.i(TAG, "create  egl surface createWindowSurface");
                }
                mEglCore.makeCurrent(mEglSurface, mEglSurface);
            }
        });
    }

    public FboTarget getFboTarget() {
        return mFboTarget;
    }

    public void destroy() {
        runOnGLThread(new Runnable() {
            public void run() {
                releaseGL();
            }
        });
    }

    /**
     * The renderer is paused, destroyed and told its surface is gone, in that order, while the
     * context is still current.
     */
    private void releaseRenderer() {
        if (mRenderer != null) {
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            setRendererNull();
        }
    }

    private void setRendererNull() {
        mRenderer = null;
    }

    /**
     * After this, mEglSurface is EGL_NO_SURFACE until resetSurface supplies a new window surface.
     */
    public void releaseGLSurface() {
        runOnGLThread(new Runnable() {
            public void run() {
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }
        });
    }

    /**
     * The EGL surface is destroyed through mEglCore before mEglCore itself is released and nulled.
     * The FBO is released last.
     */
    private void releaseSurface() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if (mFboTarget != null) {
            mFboTarget.release();
            mFboTarget = null;
        }
    }

    private boolean mReleased;

    /**
     * The order matters: renderer GL resources go first while EGL still exists, then the EGL
     * objects, and finally the looper, which ends the thread.
     */
    private void releaseGL() {
        releaseRenderer();
        releaseSurface();
        releaseLooper();
    }

    /**
     * When reached through destroy this runs on the GL thread, so myLooper is the GL looper and
     * the join below is skipped.
     */
    private void releaseLooper() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }

        // 在GL线程自身上join会永久阻塞
        if (Thread.currentThread() != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mReleased = true;
    }

    public void render() {
        runOnGLThread(new Runnable() {
            public void run() {
                onRender();
            }
        });
    }

    /**
     * The semaphore starts with no permits and gets one only after onRender, including its
     * glFinish. If mHandler is null nothing is posted, and the caller waits the full 1500 ms.
     */
    public void renderAndWaitEnd() {
        final Semaphore done = new Semaphore(0);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();
                done.release();
            }
        });

        try {
            // Waits at most 1500 ms for the posted render. On timeout the call returns without the
            // frame being done.
            boolean msg = done.tryAcquire(1500, TimeUnit.MILLISECONDS);
            if (!msg) {
                Log.i(TAG, "render wait timed out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as render, but also presents the frame by swapping the current EGL surface after
     * drawing.
     */
    public void renderAndSwapBuffers() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();
                if (mEglCore != null && mEglSurface != null)
                    mEglCore.swapBuffers(mEglSurface);
            }
        });
    }

    /**
     * Combines the swap of renderAndSwapBuffers with the bounded 1500 ms wait of renderAndWaitEnd.
     */
    public void renderAndSwapBuffersAndWaitEnd() {
        final Semaphore done = new Semaphore(0);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRender();
                if (mEglCore != null && mEglSurface != null)
                    mEglCore.swapBuffers(mEglSurface);
                done.release();
            }
        });

        try {
            boolean msg = done.tryAcquire(1500, TimeUnit.MILLISECONDS);
            if (!msg) {
                Log.i(TAG, "render and swap wait timed out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Insta360PanoRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * glFinish blocks until all GL commands complete, so a waiting caller is released only once
     * the frame is actually drawn.
     */
    private void onRender() {
        EGLContext eglContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
        mRenderer.onRenderFrame((GL10) eglContext.getGL());
        GLES20.glFinish(); // 等待GL命令执行完毕
    }

    /**
     * Tasks posted while mHandler is null are dropped without notice.
     */
    private void runOnGLThread(Runnable r) {
        if (mHandler != null && r != null) {
            mHandler.post(r);
        }
    }

    /**
     * Drops every pending task, including any render or destroy not yet run.
     */
    public void removeAllMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The FBO is bound before the pixel read so the grab copies mWidth x mHeight pixels from the
     * FBO rather than from the window. The callback runs on the GL thread before unbinding.
     */
    public void capture(final CaptureScreenCallback callback) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mFboTarget.bind();
                Bitmap b = ScreenGrab.getPixelsFromBuffer(0, 0, mWidth, mHeight);
                if (callback != null) {
                    callback.onCapture(b);
                }
                mFboTarget.unbind();
            }
        });
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
