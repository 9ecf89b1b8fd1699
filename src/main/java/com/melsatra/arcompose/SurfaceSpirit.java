package com.melsatra.arcompose;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.nativeutils.Log;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Owns a private GL thread with its own looper and EGL context; every GL object here is created,
 * used and destroyed only on that thread.
 */
public class SurfaceSpirit {

    public static final String TAG = "SurfaceSpirit";

    public interface Callbacks {
        /**
         * callback after a new frame has been rendered to the internal fbo
         *
         * @param spitit this instance
         * @param texture Info about newly generated video frame
         */
        void onTextureUpdate(SurfaceSpirit spitit, ARTexture texture);
    }

    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;

    private Renderer mRenderer;
    private EglCore mEglCore;
    private GlTarget mGlTarget;
    private boolean mReleased;
    private Handler mGLHandler;
    private Thread mGLThread;
    private FboTarget mFboTarget;

    private SurfaceLike mInputSurface;
    private int mWidth;
    private int mHeight;
    private long mEGLContextNativeHandle;
    private Callbacks mCallbacks;
    private Handler mCallbacksHandler;

    /**
     * Create a SurfaceSpirit instance. SurfaceSpirits work on a internal created GL Thread until release() is call.
     * You can set a callback to receive filtered texture, or you can use getInputSurface() to get a SurfaceLike instance to a internal predefined filter.
     * A single `input frame` will process on internal GL Thread to `output frame`, then a callback will call to tell the rest of usage.
     *
     * @param width the internal created window(surface) width. Notice, this is NOT the `input frame` size, but the window or fbo size.
     * @param height the internal created window(surface) height. Notice, this is NOT the `input frame` size, but the window or fbo size.
     * @param callbacks callback when the GL frame filtered
     * @param callbacksHandler callback trigger thread, set to null means callback run on internal GL Thread
     */
    public SurfaceSpirit(int width, int height, Callbacks callbacks, Handler callbacksHandler) {
        mWidth = width;
        mHeight = height;
        mCallbacks = callbacks;
        mCallbacksHandler = callbacksHandler;
        // The constructor blocks on this latch until initGL has run, so getInputSurface never
        // returns null once the constructor returns, unless initGL fails or the wait is interrupted.
        final CountDownLatch latch = new CountDownLatch(1);
        mGLThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName(TAG);
                // The looper must exist before the Handler is built, and the handler must be set
                // before initGL, because the frame callback posts to it.
                Looper.prepare();
                mGLHandler = new Handler(Looper.myLooper());
                try {
                    SurfaceSpirit.this.initGL();
                } finally {
                    latch.countDown();
                }
                // Blocks until release() quits this looper; the GL context stays current on this
                // thread until then.
                Looper.loop();
                Log.i(TAG, "GL thread end");
            }
        });
        mGLThread.start();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Release SurfaceSpirit. MUST manually call this method after finish use this instance.
     */
    public void release() {
        // Teardown is posted so GL objects are destroyed on the thread that owns the context;
        // calling release() from the GL thread itself would deadlock on join.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                SurfaceSpirit.this.releaseGL();
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        });
        try {
            mGLThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Set only after the GL thread has ended, so finalize does not release twice after a
        // normal release.
        mReleased = true;
    }

    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            release();
        }
        super.finalize();
    }

    /**
     * Get the input surface to use. We can use this method to get a `SurfaceLike` to a internal filter.
     * You can push frames in. And you can use the callback to get frames out.
     *
     * @return SurfaceLike instance
     */
    public SurfaceLike getInputSurface() {
        return mInputSurface;
    }

    /**
     * Tears down the renderer before its FBO, then rebuilds both at mWidth x mHeight; the renderer
     * draws into the FBO's framebuffer.
     */
    private void recreateRenderer() {
        if (null != mRenderer) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if (null != mFboTarget) {
            mFboTarget.release();
            mFboTarget = null;
        }

        mRenderer = new DefaultTexRenderer(TextureType.GL2_2D, mWidth, mHeight, false);

        // A non-zero result is a failure; the exception escapes initGL on the GL thread, and the
        // latch is still counted down.
        if (mRenderer.init() != 0) {
            throw new RuntimeException("Renderer init failed");
        }

        mFboTarget = new FboTarget(mWidth, mHeight);
        mFboTarget.bind();
        mRenderer.setTargetFb(mFboTarget.getFramebuffer());

        Log.i(TAG, "renderer created");
    }

    private void initGL() {
        mEglCore = new EglCore(EGL10.EGL_NO_CONTEXT, false);
        // A 1x1 pbuffer is enough to make the context current; all real output goes to the FBO.
        mEglSurface = mEglCore.createOffscreenSurface(1, 1);
        mEglCore.makeCurrent(mEglSurface, mEglSurface);
        mGlTarget = new GlTarget();
        mGlTarget.setOnFrameRenderCallback(new GlTarget.OnFrameRenderCallback() {
            @Override
            public void onFrameRender(final GlTarget glTarget, final ShadowTexture shadowTexture) {
                // The frame callback may arrive on another thread, so work is hopped onto the GL
                // thread where the context is current.
                mGLHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SurfaceSpirit.this.onFrameUpdated(glTarget, shadowTexture);
                    }
                });
            }
        });
        mInputSurface = SurfaceLike.createNullableObject(mGlTarget);
        // Read while the new context is current, so it names this instance's context; it is passed
        // out with every ARTexture.
        mEGLContextNativeHandle = JniUtils.getCurrentEglContextNativeHandle();
        recreateRenderer();
    }

    private void releaseGL() {
        if (null != mRenderer) {
            mRenderer.deInit();
            mRenderer = null;
        }
        if (null != mFboTarget) {
            mFboTarget.release();
            mFboTarget = null;
        }
        if (null != mGlTarget) {
            mGlTarget.release();
            mGlTarget = null;
        }
        mEglCore.destroyEglSurface(mEglSurface);
        mEglSurface = EGL10.EGL_NO_SURFACE;
        mEglCore.release();
        mEglCore = null;
    }

    private final static float[] IDENTITY_MATRIX = {
            1.0f, 0, 0, 0,
            0, 1.0f, 0, 0,
            0, 0, 1.0f, 0,
            0, 0, 0, 1.0f
    };

    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private void onFrameUpdated(GlTarget glTarget, ShadowTexture shadowTexture) {
        // Drops frames posted before release, when mGlTarget is null or replaced.
        if (mGlTarget != glTarget) {
            return;
        }
        // 0 means no texture could be acquired; nothing is rendered and the callback is skipped.
        int textureId = shadowTexture.acquire();
        if (textureId == 0) {
            return;
        }
        float[] virtualTexMatrix = shadowTexture.getOpaqueObject().getFloatArray("gyroMatrix");

        mFboTarget.bind();
        // The FBO is rebound on every frame because other GL code on this thread may have left
        // another framebuffer bound.
        mRenderer.render(textureId, IDENTITY_MATRIX, null);

        shadowTexture.insertGlSyncAndRelease();

        // Waits for rendering to finish so the FBO texture is complete before another context or
        // thread reads it from the callback.
        GLES20.glFinish();

        long originPts = shadowTexture.getOriginPts();
        // The same FBO texture is reused for every frame, so a consumer must finish with it before
        // the next frame is rendered over it.
        final ARTexture texture = new ARTexture(mFboTarget.getTexture(), ARTexture.Type.GLES2_2D, ARTexture.IDENTITY_MATRIX, virtualTexMatrix, mEglCore.getEGLContext(), mEGLContextNativeHandle, originPts);
        if (mCallbacks == null) {
            return;
        }
        if (mCallbacksHandler != null) {
            mCallbacksHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onTextureUpdate(SurfaceSpirit.this, texture);
                }
            });
        } else {
            mCallbacks.onTextureUpdate(this, texture);
        }
    }

}
