/*
 * Feeds a TextureEncoder from the renderer's GL output, in one of two modes chosen by which
 * startCapture is called. The setters (callbacks, output rect, GL handler, animator, options) must
 * come before start, since createEncoder reads them once. Frames are copied on the GL thread into
 * one lazily made FBO texture. postCurrentFrame, stopCapture and cancel lock on this object, so no
 * frame is posted after capture ends. mCapturing is volatile because the main thread, the GL
 * thread and callers all read it.
 */
package com.melsatra.insta360.export.offscreen;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.ARTexture;
import com.melsatra.arcompose.FboTarget;
import com.melsatra.arcompose.GyroType;
import com.melsatra.arcompose.JniUtils;
import com.melsatra.arcompose.RenderWay;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;

import org.json.JSONException;
import org.json.JSONObject;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Encodes what a renderer draws, through a TextureEncoder, to a file or (live) a push url. Each
 * frame is copied from the framebuffer the renderer drew into (the output rect of it) into an FBO
 * texture that goes to the encoder. startCapture() drives the animator frame by frame on the GL
 * handler at exact time stamps; startCapture(recordAudio) takes the renderer's frames in real time.
 */
public class RenderCapture {
    private final Insta360PanoRenderer mRenderer;
    private final int mFps;
    private final int mWidth;
    private final int mHeight;
    private final int mBitrate;
    private final String mUrl;
    private final boolean mLive;
    private final boolean mFragmentFormat;
    /**
     * Collected by setOption and passed to the encoder as one JSON string when capture starts;
     * puts after that never reach a running encoder.
     */
    private final JSONObject mOptions = new JSONObject();
    /**
     * Defaults to the whole width x height. The encoder's output size comes from this rect, not
     * from mWidth and mHeight.
     */
    private Rect mOutputRect;
    private Handler mGLHandler;
    private Animator mAnimator;
    private TextureEncoder.Callbacks mCallbacks;
    private TextureEncoder mEncoder;
    private FboTarget mFbo;
    private volatile boolean mCapturing;

    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String url, boolean live) {
        this(renderer, fps, width, height, bitrate, url, live, false);
    }

    public RenderCapture(Insta360PanoRenderer renderer, int fps, int width, int height, int bitrate, String url, boolean live, boolean fragmentFormat) {
        mRenderer = renderer;
        mFps = fps;
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mUrl = url;
        mLive = live;
        mFragmentFormat = fragmentFormat;
        mOutputRect = new Rect(0, 0, width, height);
    }

    public void setTextureEncoderCallback(TextureEncoder.Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setOutputRect(Rect rect) {
        mOutputRect = rect;
    }

    public void setGLHandler(Handler handler) {
        mGLHandler = handler;
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setOption(String key, Object value) {
        try {
            mOptions.put(key, value);
        } catch (JSONException e) {
            // A JSONException, such as for a NaN number, becomes an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private void createEncoder(int pushMode) {
        // Live output is FLV, and a file is fragmented MP4 when fragmentFormat was set, else plain
        // MP4. The key is stored before mOptions is serialized below, so it overrides any value a
        // caller set for it.
        setOption("FFMuxer:OutputFormat", mLive ? "flv" : (mFragmentFormat ? "fragmented_mp4" : "mp4"));
        mEncoder = new TextureEncoder(mCallbacks, new Handler(Looper.getMainLooper()));
        mEncoder.setOption(mOptions.toString());
        mEncoder.setInput(null, false, GyroType.Unknown);
        // mUrl fills exactly one of two slots, the file slot when recording and the push-url slot
        // when live, and the other gets null.
        mEncoder.setOutput(mFps, mOutputRect.width(), mOutputRect.height(), mBitrate, mLive ? null : mUrl,
                RenderWay.PlanarKeep, mLive ? mUrl : null, !mLive);
        mEncoder.setFramePushMode(pushMode);
    }

    /**
     * Frame-sure capture of the animator's whole duration; needs the GL handler and the animator.
     */
    public void startCapture() {
        createEncoder(TextureEncoder.FRAME_PUSH_MODE_FRAME_SURE);
        mEncoder.start(false);
        mCapturing = true;
        // Worked: a 3000 ms animation at 30 fps gives 90 frames; anything shorter than one frame
        // still gives 1.
        final int frames = Math.max(1, (int) (mAnimator.getDuration() * mFps / 1000));
        // The whole loop runs in one posted task, so other messages on the GL handler wait until
        // every frame is done.
        mGLHandler.post(new Runnable() {
            @Override
            public void run() {
                // Takes the GL object of the context current on this thread, which must be the
                // handler's GL thread for drawing and the copy to work.
                GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                // mCapturing is read each pass, so stopCapture or cancel from another thread ends
                // the loop after the current frame.
                for (int i = 0; i < frames && mCapturing; i++) {
                    // Progress runs 0 to 1 inclusive: with 90 frames, frame 89 gives 89/89 = 1. A
                    // single frame gets 1, the final pose.
                    double progress = frames > 1 ? (double) i / (frames - 1) : 1;
                    mAnimator.applyTransformation(progress);
                    if (mAnimator.getAnimationListener() != null) {
                        mAnimator.getAnimationListener().onAnimationProgress(mAnimator, progress);
                    }
                    mRenderer.onRenderFrame(gl);
                    // Stamps are spaced exactly by the frame length, not by wall time: at 30 fps
                    // frame 0 gets 1 ns and frame 1 gets 1 + 33333333 ns.
                    postCurrentFrame(1 + i * 1000000000L / mFps);
                }
                // Stops the encoder if nobody did yet, then frees the FBO here on the GL thread
                // that made it. With a GL handler set, stopCapture releases nothing itself.
                stopCapture();
                mReleaseFbo.run();
            }
        });
    }

    /**
     * Real-time capture of the frames the renderer draws, until stopCapture.
     */
    public void startCapture(boolean recordAudio) {
        createEncoder(TextureEncoder.FRAME_PUSH_MODE_REAL_TIME);
        mEncoder.start(recordAudio);
        mCapturing = true;
        // The ticker only paces requests from the main thread; each copy runs as a task offered to
        // the renderer.
        final Handler ticker = new Handler(Looper.getMainLooper());
        ticker.post(new Runnable() {
            @Override
            public void run() {
                if (!mCapturing) {
                    return;
                }
                mRenderer.internalOfferTask(new Runnable() {
                    @Override
                    public void run() {
                        postCurrentFrame(System.nanoTime());
                    }
                });
                // 1000 / mFps is integer division: 30 fps waits 33 ms, so ticks come slightly
                // faster than the nominal rate. The System.nanoTime stamps carry the real spacing.
                ticker.postDelayed(this, 1000 / mFps);
            }
        });
    }

    /**
     * On the GL thread: copies the output rect of the bound framebuffer and posts it.
     */
    private synchronized void postCurrentFrame(long timestampNs) {
        // Also returns once cancel has run, because cancel clears mCapturing under the same lock
        // before it drops mEncoder.
        if (!mCapturing) {
            return;
        }
        if (mFbo == null) {
            // Made on the first frame, on the GL thread and at the output rect size, then reused
            // for every frame.
            mFbo = new FboTarget(mOutputRect.width(), mOutputRect.height());
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFbo.getTexture());
        // Copies from the currently bound read framebuffer, starting at the rect's left and top in
        // GL window coordinates, into the FBO texture at 0,0.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mOutputRect.left, mOutputRect.top,
                mOutputRect.width(), mOutputRect.height());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // glFinish waits until the copy is done before the texture is handed on, together with
        // this context and its native handle.
        GLES20.glFinish();
        mEncoder.postFrame(new ARTexture(mFbo.getTexture(), ARTexture.Type.GLES2_2D, ARTexture.IDENTITY_MATRIX, null,
                ((EGL10) EGLContext.getEGL()).eglGetCurrentContext(), JniUtils.getCurrentEglContextNativeHandle(), timestampNs));
    }

    /**
     * Ends the capture; the encoder finishes its output and reports completion.
     */
    public synchronized void stopCapture() {
        // Only the first call while capturing does anything. The flag is cleared before stopping
        // so the frame loop and the ticker end.
        if (mEncoder != null && mCapturing) {
            mCapturing = false;
            mEncoder.stop();
            // Without a GL handler (real-time mode) the FBO is released by a renderer task; with
            // one, the frame loop frees it after its last frame.
            if (mGLHandler == null) {
                mRenderer.internalOfferTask(mReleaseFbo);
            }
        }
    }

    /**
     * Deletes a GL object, so it must run on the GL thread where the FBO was made.
     */
    private final Runnable mReleaseFbo = new Runnable() {
        @Override
        public void run() {
            if (mFbo != null) {
                mFbo.release();
                mFbo = null;
            }
        }
    };

    /**
     * Stops without waiting for the output and frees the encoder.
     */
    public void cancel() {
        TextureEncoder encoder;
        // Taking the encoder under the lock makes a later stopCapture see null and do nothing.
        // Stop and release then run outside the lock.
        synchronized (this) {
            mCapturing = false;
            encoder = mEncoder;
            mEncoder = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
    }
}
