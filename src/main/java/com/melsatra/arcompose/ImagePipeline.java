/*
 * Runs a video pipeline on its own looper thread. It feeds a player with incoming images and
 * passes the results to an output surface. In GL mode the player decodes into a SurfaceSpirit
 * input surface. Each texture update is then posted to the pipeline thread, which serves one
 * queued image capture, feeds the recorder and draws the texture through an EGL window surface. In
 * direct decoding mode the player decodes straight into the output surface, and capture and
 * recording throw. Public methods run on caller threads and post work to the pipeline handler;
 * setSurface and resetRecord block until that work has run. The input resolution, format and fps
 * setters must be called before open, because init reads them.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.SelfRenderableFrame;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

public class ImagePipeline {
    private static final String TAG = "ImagePipeline";
    /**
     * The error listener tests the count with <=, and the count starts at zero on open. So the
     * first six player errors each re-init the player, and the seventh is reported through
     * onPipelineError.
     */
    private static final int PLAYER_MAX_RETRY_COUNT = 5;

    /**
     * Caller-side record state. It is Started from startRecordVideo until stopRecordVideo,
     * resetRecord or close.
     */
    private enum RecordState {
        Idle, Started
    }

    /**
     * A capture request queued by captureImage and consumed on the pipeline thread, one per
     * texture update.
     */
    public static class ImageCaptureParam {
        public int width;
        public int height;
        public int quality;
        public String path;

        public ImageCaptureParam(int width, int height, int quality, String path) {
            this.width = width;
            this.height = height;
            this.quality = quality;
            this.path = path;
        }
    }

    /**
     * hasAudio becomes true only through setAudioParam. When outsideAudioSource is set,
     * startRecordVideo reads csd.length, so csd must be non-null then.
     */
    public static class RecordParam {
        public int width;
        public int height;
        public int fps;
        public int bitrate;
        public String format;
        public RenderWay renderWay;
        public boolean hasAudio;
        public boolean outsideAudioSource;
        public int channels;
        public int sampleRate;
        public int audioBitrate;
        public byte[] csd;

        public RecordParam(int width, int height, int fps, int bitrate, String format, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.format = format;
            this.renderWay = renderWay;
        }

        public RecordParam() {
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setVideoParam(int width, int height, int fps, int bitrate, RenderWay renderWay) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.renderWay = renderWay;
        }

        /**
         * Marks the recording as having audio. No setter in this class clears hasAudio again.
         */
        public void setAudioParam(boolean outsideAudioSource, int channels, int sampleRate, int bitrate, byte[] csd) {
            this.hasAudio = true;
            this.outsideAudioSource = outsideAudioSource;
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.audioBitrate = bitrate;
            this.csd = csd;
        }
    }

    /**
     * Every callback goes through invokeCallback, so it runs on the callback handler's thread, or
     * inline on the calling thread when no handler was given.
     */
    public interface Callbacks {
        void onPipelineError(ImagePipeline pipeline, int type, int error, String reason);

        void onPipelineRecordComplete(ImagePipeline pipeline);

        void onPipelineRecordError(ImagePipeline pipeline, int error);

        void onPipelineInfo(int infoType, int val, Object extraObj);

        void onPipelineImageCaptured(ImagePipeline pipeline, int width, int height, int quality, String path);
    }

    /**
     * Guards mPlayerAdapter and mLatestImageInfo. putImage and getCurrentGyroMatrix read them from
     * caller threads while the pipeline thread replaces or resets the adapter.
     */
    private final Object mPlayerSyncObj = new Object();
    private Looper mLooper;
    private Handler mHandler;
    private Thread mThread;
    private boolean mOpened;
    private boolean mReleased;
    private Context mContext;
    private PlayerBackend mPlayerBackend;
    private Callbacks mCallbacks;
    private Handler mCallbackHandler;
    private PlayerAdapter mPlayerAdapter;
    private SurfaceLike mOutSurfaceLike;
    /**
     * Set when the pano offset changes or a new EGL surface is made. The next performTextureUpdate
     * rebuilds the renderer and clears the flag.
     */
    private boolean mRendererDirty;
    private RenderWay mRenderMode;
    private RendererBridge mRenderer;
    private SurfaceSpirit mSurfaceSpirit;
    private EglCore mEglCore;
    private GyroType mGyroType = GyroType.Air;
    private String mPanoOffset;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mHintRecordAudio;
    private RecordState mOutRecordState = RecordState.Idle;
    private TextureEncoder mRecorder;
    private String mRecordFile;
    private RecordStatus mInnerRecordStatus = RecordStatus.Idle;
    private ImageCapture mImageCapture;
    /**
     * Window surface over mOutSurfaceLike, or EGL_NO_SURFACE when none exists.
     * performTextureUpdate creates it lazily on the first frame after an output surface is set.
     */
    private EGLSurface mEglSurface = EGL10.EGL_NO_SURFACE;
    /**
     * Surface handed to setSurface before open. open applies it once the pipeline thread exists.
     */
    private SurfaceLike mPendingSurface;
    /**
     * Concurrent because captureImage adds from caller threads while performTextureUpdate removes
     * on the pipeline thread.
     */
    private ConcurrentLinkedQueue<ImageCaptureParam> mImageCaptureRequests = new ConcurrentLinkedQueue<>();
    /**
     * Context of the last texture seen. mEglCore is built sharing it and is rebuilt when a texture
     * arrives with a different context.
     */
    private EGLContext mSharedEglContext = EGL10.EGL_NO_CONTEXT;
    private int mOutWidth;
    private int mOutHeight;
    /**
     * Non-zero after the renderer fails to init. The render step in performTextureUpdate runs only
     * while this is zero.
     */
    private int mPipelineError;
    private AudioSourceType mAudioSourceType = AudioSourceType.None;
    private double mInputVideoFps = 0;
    private int mPlayerErrorCount;
    private String mInputFormat;

    private float[] mCurrentGyroMatrix;
    /**
     * Last image info read from the player's surface client in direct mode. It lets
     * getCurrentGyroMatrix answer while the adapter is absent.
     */
    private SurfaceClient.ImageInfo mLatestImageInfo;

    /**
     * Recorder status, changed only on the pipeline thread: Idle, then Recording after start,
     * WaitingStop after stop, back to Idle in onRecorderComplete. Error is left only through
     * resetRecord or deInit.
     */
    private enum RecordStatus {
        Idle, Recording, WaitingStop, Error,
    }

    private enum AudioSourceType {
        None, InnerRecorder, OutsideSource
    }

    /**
     * Only stores the collaborators. The thread, player and GL objects are made in open.
     */
    public ImagePipeline(Context context, PlayerBackend playerBackend, Callbacks callbacks, Handler callbackHandler) {
        Log.i(TAG, "pipeline create");
        mContext = context;
        mPlayerBackend = playerBackend;
        mCallbacks = callbacks;
        mCallbackHandler = callbackHandler;
        AppContextStab.setContext(mContext);
    }

    /**
     * Starts the pipeline thread, which prepares a looper, creates mHandler and runs init before
     * releasing the latch. The caller therefore returns with mHandler set and the player created.
     * If the wait is interrupted, the trace is printed and the method returns without waiting
     * further.
     */
    private void initLooper() {
        final CountDownLatch latch = new CountDownLatch(1);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "GL thread start");
                Thread.currentThread().setName("ImagePipeline");
                Looper.prepare();
                mLooper = Looper.myLooper();
                mHandler = new Handler(Looper.myLooper());
                // Runs before countDown, so open cannot return while init is still setting up the
                // player and SurfaceSpirit.
                init();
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

    private boolean isDirectDecodingMode() {
        return mRenderMode == RenderWay.DirectDecoding;
    }

    /**
     * Mode and offset are stored before initLooper because init, which runs on the new thread,
     * branches on mRenderMode.
     */
    public void open(final String panoOffset, RenderWay renderMode) {
        Log.i(TAG, "open: " + panoOffset);
        mOpened = true;
        mPanoOffset = panoOffset;
        mRenderMode = renderMode;
        mPlayerErrorCount = 0;
        initLooper();
        // Applied only after the thread exists, so setSurface takes its opened branch and waits
        // for performSetSurface on the pipeline thread.
        if (mPendingSurface != null) {
            setSurface(mPendingSurface);
        }
    }

    /**
     * Posts deInit and a looper quit as the last message, then joins the thread. Any work posted
     * earlier, such as a pending stop, runs before teardown.
     */
    public void close() {
        Log.i(TAG, "close");
        if (!mOpened) {
            // do nothing
        } else {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deInit();
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }
                });
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler = null;
                mThread = null;
            }
            mOpened = false;
            mPanoOffset = null;
            mCurrentGyroMatrix = null;
            mLatestImageInfo = null;
            // Only the caller-side state is reset here. deInit, already run on the pipeline
            // thread, released any active recorder without a completion callback.
            if (mOutRecordState != RecordState.Idle) {
                Log.e(TAG, "close image pipeline without stopping recorder, recorder file may corrupt!");
                mOutRecordState = RecordState.Idle;
            }
        }
    }

    /**
     * In GL mode it returns the gyro matrix of the last rendered frame. In direct mode it asks the
     * player's surface client and caches the answer, falls back to the cache when there is no
     * adapter, and returns null if no info was ever read.
     */
    public float[] getCurrentGyroMatrix() {
        if (!isDirectDecodingMode()) {
            return mCurrentGyroMatrix;
        } else {
            final SurfaceClient.ImageInfo imageInfo;
            synchronized (mPlayerSyncObj) {
                if (mPlayerAdapter != null) {
                    imageInfo = mPlayerAdapter.getSurfaceClient().getImageInfo();
                    mLatestImageInfo = imageInfo;
                } else {
                    imageInfo = mLatestImageInfo;
                }
            }
            if (imageInfo == null) {
                return null;
            }
            return imageInfo.gyroMatrix;
        }
    }

    /**
     * Always discards the current adapter first. In direct mode with no output surface it leaves
     * none. Otherwise it builds a new one targeting the output surface (direct) or the
     * SurfaceSpirit input surface (GL). init, performSetSurface and the adapter's own error
     * listener call it.
     */
    private void reInitPlayer() {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                Log.i(TAG, "reset player adapter");
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }

            if (isDirectDecodingMode() && (mOutSurfaceLike == null)) {
                Log.i(TAG, "surface not set, delay init player");
            } else {
                mPlayerAdapter = new PlayerAdapter();
                mPlayerAdapter.setErrorListener(new PlayerAdapter.ErrorListener() {
                    @Override
                    public void onError(final int err) {
                        // Example: with the count at 5, an error passes the check, the count
                        // becomes 6 and the player is rebuilt. The next error fails the check and
                        // is reported with type -201.
                        if (mPlayerErrorCount <= PLAYER_MAX_RETRY_COUNT) {
                            Log.e(TAG, "player met error, re-init");
                            ++mPlayerErrorCount;
                            reInitPlayer();
                        } else {
                            Log.e(TAG, "player met error: " + err);
                            invokeCallback(new Runnable() {
                                @Override
                                public void run() {
                                    mCallbacks.onPipelineError(ImagePipeline.this, -201, err, "");
                                }
                            });
                        }
                    }
                }, mHandler);

                if (isDirectDecodingMode()) {
                    Log.i(TAG, "init player, direct render mode");
                    final SurfaceLike surface = mOutSurfaceLike;
                    // PlayerBackend.ARPlayer maps to the ARPlayer implementation; any other
                    // backend value maps to InstaPlayer.
                    mPlayerAdapter.init(mContext, mLooper, mPlayerBackend == PlayerBackend.ARPlayer ? PlayerAdapter.PlayerImpl.ARPlayer : PlayerAdapter.PlayerImpl.InstaPlayer, mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
                } else {
                    Log.i(TAG, "init player, gl render mode");
                    // In GL mode the player decodes into SurfaceSpirit's input surface. Its frames
                    // come back as textures through onTextureUpdate.
                    final SurfaceLike surface = mSurfaceSpirit.getInputSurface();
                    mPlayerAdapter.init(mContext, mLooper, mPlayerBackend == PlayerBackend.ARPlayer ? PlayerAdapter.PlayerImpl.ARPlayer : PlayerAdapter.PlayerImpl.InstaPlayer, mInputFormat, mInputVideoFps, mVideoWidth, mVideoHeight, surface);
                }
            }
        }
    }

    /**
     * Gives the encoder mHandler, plus callbacks that forward errors, completion and info to the
     * recorder handlers below.
     */
    private TextureEncoder createTextureEncoder() {
        return new TextureEncoder(new TextureEncoder.Callbacks() {
            @Override
            public void onError(int error) {
                onRecorderError(error);
            }

            @Override
            public void onComplete() {
                onRecorderComplete();
            }

            @Override
            public void onInfo(int infoType, int val, Object obj) {
                onRecorderInfoUpdate(infoType, val, obj);
            }
        }, mHandler);
    }

    /**
     * Runs on the pipeline thread during open. GL mode creates the image capture, a SurfaceSpirit
     * sized to the input resolution, and then the player. Direct mode creates the player only if
     * an output surface is already known.
     */
    private void init() {
        if (!isDirectDecodingMode()) {
            Log.i(TAG, "init image capture");
            mImageCapture = new ImageCapture(new ImageCapture.Callbacks() {
                @Override
                public void onImageCaptured(int width, int height, int quality, String path) {
                    performImageCaptured(width, height, quality, path);
                }
            }, mHandler);

            Log.i(TAG, "init surface spirit");
            mSurfaceSpirit = new SurfaceSpirit(mVideoWidth, mVideoHeight, new SurfaceSpirit.Callbacks() {
                @Override
                public void onTextureUpdate(SurfaceSpirit surfaceSpirit, final ARTexture texture) {
                    // Coalesces updates. Only the current spirit's textures count, and while one
                    // update is queued, later ones are dropped rather than piling up on the
                    // handler. The flag is cleared after processing so the next texture can be
                    // queued.
                    if (surfaceSpirit == mSurfaceSpirit && !mTextureUpdated) {
                        mTextureUpdated = true;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                performTextureUpdate(texture);
                                mTextureUpdated = false;
                            }
                        });
                    }
                }
            }, null);

            reInitPlayer();
        } else {
            if (mOutSurfaceLike != null) {
                reInitPlayer();
            } else {
                Log.i(TAG, "surface not set currently, won't init player");
            }
        }
    }

    /**
     * Tears down in dependency order: the player first so no new frames arrive, then capture,
     * recorder and renderer, then the EGL surface before the EGL core that made it. Both surface
     * fields are cleared, so after a close and reopen the caller must set the surface again.
     */
    private void deInit() {
        Log.i(TAG, "deInit");

        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.reset();
                mPlayerAdapter = null;
            }
        }

        if (mImageCapture != null) {
            mImageCapture.release();
            mImageCapture = null;
        }

        // Any non-idle status, including Error and WaitingStop, releases the recorder. No
        // completion or error callback is sent.
        if (mInnerRecordStatus != RecordStatus.Idle) {
            Log.w(TAG, "deInit: recorder status: " + mInnerRecordStatus);
            mRecorder.release();
            mRecorder = null;
            mInnerRecordStatus = RecordStatus.Idle;
        }

        if (mRenderer != null) {
            mRenderer.deInit();
            mRenderer = null;
        }

        if (mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEglCore.destroyEglSurface(mEglSurface);
            mEglSurface = EGL10.EGL_NO_SURFACE;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if (mSurfaceSpirit != null) {
            mSurfaceSpirit.release();
            mSurfaceSpirit = null;
        }

        mOutSurfaceLike = null;
        mPendingSurface = null;
        mTextureUpdated = false;
    }

    /**
     * Closes if open, then marks the object released so finalize does not repeat the work.
     */
    public void release() {
        Log.i(TAG, "release");
        if (mOpened) {
            close();
        }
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
     * Direct mode has no renderer, so the offset is only stored. In GL mode the null-safe
     * comparison skips equal values, for example "a" to "a". A changed value is stored on the
     * pipeline thread and flags the renderer for rebuild on the next frame.
     */
    public void updatePanoOffset(final String offset) {
        Log.i(TAG, "update pano offset: " + offset);
        if (isDirectDecodingMode()) {
            mPanoOffset = offset;
        } else {
            boolean theSame = false;
            if (offset == null) {
                if (mPanoOffset == null) {
                    theSame = true;
                }
            } else if (mPanoOffset != null && offset.equals(mPanoOffset)) {
                theSame = true;
            }
            if (!theSame) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPanoOffset = offset;
                        mRendererDirty = true;
                    }
                });
            }
        }
    }

    /**
     * Set in the onTextureUpdate callback and cleared on the pipeline thread. volatile lets each
     * side see the other's write.
     */
    private volatile boolean mTextureUpdated;

    /**
     * Posts to the callback handler when one was given. Otherwise it runs the callback inline on
     * the current thread.
     */
    private void invokeCallback(Runnable runnable) {
        if (mCallbackHandler != null) {
            mCallbackHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Per-frame work on the pipeline thread, in this order: serve one capture request, feed the
     * recorder, keep the EGL core in step with the texture's context, create the window surface
     * and renderer if needed, then draw and swap.
     */
    private void performTextureUpdate(final ARTexture texture) {
        try {
            // remove throws NoSuchElementException on an empty queue, which means nothing to
            // capture. Only one request is served per frame, so two queued requests take two
            // frames.
            ImageCaptureParam req = mImageCaptureRequests.remove();
            mImageCapture.capture(texture, req.width, req.height, req.quality, req.path);
        } catch (NoSuchElementException e) {
            // do nothing
        }

        if (mInnerRecordStatus == RecordStatus.Recording) {
            mRecorder.postFrame(texture);
        }

        // The old window surface belongs to the old core, so it is destroyed before that core is
        // released. The code below then recreates both against the new context.
        if (mEglCore != null && mSharedEglContext != texture.eglContext) {
            Log.i(TAG, "egl context changed");

            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                Log.i(TAG, "destroy old egl surface");
                mEglCore.destroyEglSurface(mEglSurface);
                mEglSurface = EGL10.EGL_NO_SURFACE;
            }

            Log.i(TAG, "release old egl core");
            mEglCore.release();
            mEglCore = null;
        }

        if (mEglCore == null) {
            Log.i(TAG, "create egl core");
            mSharedEglContext = texture.eglContext;
            mEglCore = new EglCore(mSharedEglContext, false);
        }

        if (mOutSurfaceLike != null && mEglSurface == EGL10.EGL_NO_SURFACE) {
            // The output size comes from the render mode and the input resolution, so it is fixed
            // until the next window surface is created.
            Resolution resolution = RendererBridge.getOutputSize(mRenderMode, mVideoWidth, mVideoHeight, 0, mVideoHeight);
            mOutWidth = resolution.width;
            mOutHeight = resolution.height;
            Log.i(TAG, "output buffer size: " + mOutWidth + "x" + mOutHeight);

            // A plain Surface is used directly. A GL target supplies its input surface. The buffer
            // size is set to the output size before the EGL window surface is made on it.
            final Surface surface = mOutSurfaceLike.isSurface() ? mOutSurfaceLike.asSurface() : mOutSurfaceLike.asGlTarget().ensureInputSurface();
            JniUtils.setSurfaceBufferSize(surface, mOutWidth, mOutHeight);

            Log.i(TAG, "create egl surface");
            mEglSurface = mEglCore.createWindowSurface(surface);
            mEglCore.makeCurrent(mEglSurface, mEglSurface);
            // The renderer is flagged for rebuild because it is created with the output width and
            // height.
            mRendererDirty = true;
        }

        if (mRendererDirty) {
            Log.i(TAG, "re-create renderer");

            if (mRenderer != null) {
                Log.i(TAG, "deInit old renderer");
                mRenderer.deInit();
            }

            // The OES flag is taken from the texture type only when the renderer is built. A later
            // change of texture type alone does not trigger a rebuild.
            mRenderer = RendererBridge.createRenderer(mRenderMode, mPanoOffset, ARTexture.Type.GLES2_OES == texture.type, mOutWidth, mOutHeight, false, mGyroType);
            final int retv = mRenderer.init();
            // The dirty flag is cleared below even on failure, so the failure is reported once
            // rather than on every frame.
            if (retv != 0) {
                Log.e(TAG, "failed init renderer: " + retv);
                mPipelineError = -203;
                invokeCallback(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onPipelineError(ImagePipeline.this, mPipelineError, retv, "init renderer");
                    }
                });
            }
            mRendererDirty = false;
        }

        if (mPipelineError == 0) {
            if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                mEglCore.makeCurrent(mEglSurface, mEglSurface);

                mRenderer.render(texture.textureId, texture.matrix, texture.gyroMatrix);
                mEglCore.swapBuffers(mEglSurface);

                // A GL target also gets a frame entry with the output size, the frame's
                // system-clock timestamp and its gyro matrix under the key "gyroMatrix".
                if (mOutSurfaceLike.isGlTarget()) {
                    Bundle opaque = new Bundle();
                    opaque.putFloatArray("gyroMatrix", texture.gyroMatrix);
                    mOutSurfaceLike.asGlTarget().putFrame(new GlTextureFrame(mOutWidth, mOutHeight), texture.timestampNsSysClock, opaque);
                }
                mCurrentGyroMatrix = texture.gyroMatrix;
            }
        }
    }

    private void performImageCaptured(final int width, final int height, final int quality, final String path) {
        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineImageCaptured(ImagePipeline.this, width, height, quality, path);
            }
        });
    }

    /**
     * Ignores the call when the same object is set again. In GL mode it drops the EGL surface, so
     * the next frame builds one on the new output, or draws nothing for null. In direct mode it
     * rebuilds the player on the new surface, or leaves none for null.
     */
    private void performSetSurface(SurfaceLike newSurfaceLike) {
        Log.i(TAG, "perform set surface: " + (newSurfaceLike != null ? newSurfaceLike.toString() : "null"));

        if (SurfaceLike.isSameObject(mOutSurfaceLike, newSurfaceLike)) {
            Log.i(TAG, "surface not changed: " + mOutSurfaceLike + ",  " + newSurfaceLike);
        } else {
            mOutSurfaceLike = newSurfaceLike;

            if (!isDirectDecodingMode()) {
                Log.i(TAG, "gl render mode, outSurface: " + mOutSurfaceLike + ", egl surface: " + mEglSurface);

                if (mEglSurface != EGL10.EGL_NO_SURFACE) {
                    Log.i(TAG, "destroy old egl surface");
                    mEglCore.destroyEglSurface(mEglSurface);
                    mEglSurface = EGL10.EGL_NO_SURFACE;
                }
            } else {
                synchronized (mPlayerSyncObj) {
                    if (mPlayerAdapter != null) {
                        mPlayerAdapter.reset();
                        mPlayerAdapter = null;
                    }
                }
                if (mOutSurfaceLike != null) {
                    reInitPlayer();
                }
            }
        }
    }

    public void setGyroType(GyroType gyroType) {
        mGyroType = gyroType;
    }

    public void setInputFormat(String format) {
        mInputFormat = format;
    }

    public void setInputFps(double fps) {
        mInputVideoFps = fps;
    }

    /**
     * Read when the player, the SurfaceSpirit and each new EGL window surface are created. A
     * change after open affects only objects made later.
     */
    public void setInputWideoResolution(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Input is dropped while no adapter exists, for example in direct mode before a surface is
     * set, or after close.
     */
    public void putImage(final ImageData imageData) {
        synchronized (mPlayerSyncObj) {
            if (mPlayerAdapter != null) {
                mPlayerAdapter.putInput(imageData);
            }
        }
    }

    /**
     * Forwarded only while the caller has started a recording fed by an outside source. The
     * pipeline thread checks again for Recording, because the recorder may not have started yet or
     * may already be stopping.
     */
    public void putAudio(final AudioData audioData) {
        if (mOpened) {
            if (mOutRecordState == RecordState.Started && mAudioSourceType == AudioSourceType.OutsideSource) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInnerRecordStatus == RecordStatus.Recording) {
                            mRecorder.putAudioData(audioData);
                        }
                    }
                });
            }
        }
    }

    /**
     * Accepts any object that SurfaceLike.createNullableObject wraps. Before open it only stores
     * the value. After open it waits on a latch for a task queued on the pipeline thread, so it
     * must not be called on that thread.
     */
    public void setSurface(Object surface) {
        final SurfaceLike surfaceLike = SurfaceLike.createNullableObject(surface);
        Log.i(TAG, "set (" + (surfaceLike != null ? surfaceLike.toString() : "null") + ")");

        if (!mOpened) {
            Log.i(TAG, "pending set surface: " + surface);
            mPendingSurface = surfaceLike;
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    performSetSurface(surfaceLike);
                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public void enableRecordAudio(boolean enable) {
        mHintRecordAudio = enable;
    }

    /**
     * mOutRecordState tracks the caller's view and flips at once. mInnerRecordStatus is changed
     * only on the pipeline thread. A non-idle inner status there is logged and the start is skipped.
     */
    public void startRecordVideo(final RecordParam recordParam, final String path) {
        Log.i(TAG, "start record");

        // Checked before the open and state checks, so direct mode throws even when the pipeline
        // is closed.
        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to record encoded video");
        }

        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }
        if (mOutRecordState != RecordState.Idle) {
            throw new IllegalStateException("start record: state: " + mOutRecordState);
        }

        // Flipped before posting, so a second start from the caller throws at once, even before
        // the first has reached the pipeline thread.
        mOutRecordState = RecordState.Started;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus != RecordStatus.Idle) {
                    Log.e(TAG, "start record: Record status: " + mInnerRecordStatus);
                    return;
                }

                boolean pushLiveStream = false;
                // A path beginning with "rtmp" or "rtsp" in any letter case counts as a live push.
                // It is then passed as the stream target, and the final flag becomes false.
                if (path.toLowerCase().startsWith("rtmp") || path.toLowerCase().startsWith("rtsp")) {
                    pushLiveStream = true;
                }

                mRecordFile = path;
                mRecorder = createTextureEncoder();
                mRecorder.setInput(mPanoOffset, false, mGyroType);
                mRecorder.setOutput(recordParam.fps, recordParam.width, recordParam.height, recordParam.bitrate, path,
                        recordParam.renderWay, pushLiveStream ? path : null, !pushLiveStream);

                if (recordParam.hasAudio) {
                    if (recordParam.outsideAudioSource) {
                        Log.i(TAG, "record with outside audio source, channels=" + recordParam.channels + ", sampleRate=" + recordParam.sampleRate + ", csd size=" + recordParam.csd.length);
                        // The whole csd array is handed over, from offset 0 to its full length.
                        mRecorder.setAudioInfo(recordParam.channels, recordParam.sampleRate, recordParam.csd, 0, recordParam.csd.length);
                        mAudioSourceType = AudioSourceType.OutsideSource;
                    } else {
                        Log.i(TAG, "record with inner audio recorder, channels=" + recordParam.channels + ", sampleRate=" + recordParam.sampleRate);
                        mRecorder.setAudioRecordParam(recordParam.channels, recordParam.sampleRate, recordParam.audioBitrate);
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    }
                } else {
                    if (mHintRecordAudio) {
                        mAudioSourceType = AudioSourceType.InnerRecorder;
                    } else {
                        mAudioSourceType = AudioSourceType.None;
                    }
                }

                // The encoder is told to run its own audio capture only for InnerRecorder, either
                // from setAudioParam or from the enableRecordAudio hint.
                mRecorder.start(mAudioSourceType == AudioSourceType.InnerRecorder);
                mInnerRecordStatus = RecordStatus.Recording;
            }
        });
    }

    /**
     * Returns the caller state to Idle at once. The pipeline thread calls stop and moves Recording
     * to WaitingStop, and completion later arrives through onRecorderComplete. If the start task
     * was skipped, only a warning is logged.
     */
    public void stopRecordVideo() {
        Log.i(TAG, "stop record");
        if (!mOpened) {
            throw new IllegalStateException("start record video: image pipeline not open");
        }
        if (mOutRecordState != RecordState.Started) {
            throw new IllegalStateException("stop record video: state: " + mOutRecordState);
        }
        mOutRecordState = RecordState.Idle;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerRecordStatus != RecordStatus.Recording) {
                    Log.w(TAG, "stop record: current status: " + mInnerRecordStatus);
                } else {
                    mRecorder.stop();
                    mInnerRecordStatus = RecordStatus.WaitingStop;
                }
            }
        });
    }

    /**
     * Blocks until the pipeline thread has handled the reset. Any non-idle recorder, including one
     * in Error, is released and its output file deleted, with no completion callback.
     */
    public void resetRecord() {
        Log.i(TAG, "reset record");
        if (!mOpened) {
            Log.i(TAG, "reset record: image pipeline not open");
        } else {
            mOutRecordState = RecordState.Idle;
            final CountDownLatch latch = new CountDownLatch(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mInnerRecordStatus == RecordStatus.Idle) {
                        Log.w(TAG, "reset record, is idle status");
                        latch.countDown();
                    } else {
                        if (mInnerRecordStatus == RecordStatus.Recording || mInnerRecordStatus == RecordStatus.WaitingStop) {
                            Log.w(TAG, "reset record when recorder not complete(status:" + mInnerRecordStatus + "), record file will removed");
                        }
                        mRecorder.release();
                        mRecorder = null;
                        final File file = new File(mRecordFile);
                        file.delete();
                        mRecordFile = null;
                        mInnerRecordStatus = RecordStatus.Idle;
                        latch.countDown();
                    }
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "reset record complete");
        }
    }

    /**
     * Acts only in WaitingStop. It releases the recorder, returns to Idle and reports completion.
     * In any other status, Error included, it only logs.
     */
    private void onRecorderComplete() {
        Log.i(TAG, "on recorder complete");
        if (mInnerRecordStatus != RecordStatus.WaitingStop) {
            Log.i(TAG, "on recorder complete, status: " + mInnerRecordStatus);
        } else {
            mRecorder.release();
            mRecorder = null;
            mRecordFile = null;
            mInnerRecordStatus = RecordStatus.Idle;

            invokeCallback(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onPipelineRecordComplete(ImagePipeline.this);
                }
            });
        }
    }

    /**
     * Error stays until resetRecord or deInit. Until then a later start task finds the status
     * non-idle and skips.
     */
    private void onRecorderError(final int err) {
        Log.i(TAG, "on recorder error: " + err);
        mInnerRecordStatus = RecordStatus.Error;

        invokeCallback(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPipelineRecordError(ImagePipeline.this, err);
            }
        });
    }

    /**
     * Info is forwarded only while Recording and is dropped in WaitingStop or Error.
     */
    private void onRecorderInfoUpdate(final int infoType, final int val, final Object obj) {
        if (mInnerRecordStatus == RecordStatus.Recording) {
            invokeCallback(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onPipelineInfo(infoType, val, obj);
                }
            });
        }
    }

    /**
     * Only queues the request. It is served on a later texture update and reported through
     * onPipelineImageCaptured. If no further frames arrive, it is never served.
     */
    public void captureImage(int width, int height, int quality, String path) {
        Log.i(TAG, "capture image, width: " + width + ", height: " + height);

        if (isDirectDecodingMode()) {
            throw new RuntimeException("Direct Render Mode, not support to capture image");
        }

        if (!mOpened) {
            throw new RuntimeException("capture image: image pipeline not open");
        }

        mImageCaptureRequests.add(new ImageCaptureParam(width, height, quality, path));
    }

    /**
     * Carries only the output size. The image itself was drawn through the EGL surface made on the
     * target's input surface just before putFrame.
     */
    private static class GlTextureFrame extends SelfRenderableFrame {
        private boolean mReleased;

        public GlTextureFrame(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The first release marks the frame released and returns 0, even when toRender is false,
         * which is logged. Any later release returns -232.
         */
        @Override
        protected int onRelease(boolean toRender) {
            if (mReleased) {
                Log.e(TAG, "GlTextureFrame already released");
                return -232;
            }

            if (!toRender) {
                Log.e(TAG, "BAD OPERATION: GlTextureFrame not support release(render=false)!");
            }
            mReleased = true;
            return 0;
        }
    }
}
