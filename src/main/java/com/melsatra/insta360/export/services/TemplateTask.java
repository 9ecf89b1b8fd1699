/*
 * Renders a template animation offscreen and encodes it to a video file, reporting progress, size,
 * finish, cancel or error as broadcasts. run follows a fixed order: parse the input's extra
 * metadata, build the renderer and offscreen surface, build the animator and capture, pause
 * briefly, start capture, then block on a semaphore that onComplete or onError releases. cancel
 * raises a flag that run checks between steps, and it also stops the capture. Whatever the
 * outcome, run frees the surface and removes the task's id from the shared task map.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.InfoTypes;
import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export.offscreen.RenderCapture;
import com.melsatra.insta360.export.offscreen.RenderSurface;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameRotateAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FrameStrategySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class TemplateTask extends Task implements TextureEncoder.Callbacks {
    private static final java.lang.String TAG = "TemplateTask";
    private Insta360PanoRenderer mRenderer;
    private TemplateRequest mTemplateRequest;
    /**
     * Shared map of tasks keyed by request id; run removes this task's entry when it ends.
     */
    private Map mTaskMap;
    /**
     * Set by cancel and read by checkCancel between the steps of run. It also tells run whether a
     * StopExportException came from the user or from invalid settings.
     */
    private boolean mCancel;
    private RenderCapture mRenderCapture;
    private RenderSurface mRenderSurface;
    /**
     * Starts with no permits, so waitEnd blocks until an encoder callback releases one.
     */
    private Semaphore mSemaphore = new Semaphore(0);

    public TemplateTask(Context context, Map taskMap, TemplateRequest request) {
        mTemplateRequest = request;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("exportlog", "TemplateTask init:" + mTemplateRequest.toString());
    }

    public int getViewportWidth() {
        return mTemplateRequest.getWidth();
    }

    public int getViewportHeight() {
        return mTemplateRequest.getHeight();
    }

    @Override
    public void cancel() {
        Log.i("exportlog", "cancel : " + mTemplateRequest.getId());
        mCancel = true;
        if (mRenderCapture != null) {
            mRenderCapture.cancel();
        }
        // If no terminal event has gone out yet, this cancel broadcast is the one sent, and it
        // suppresses any later finish or error from the encoder callbacks.
        sendCancel(mTemplateRequest.getId());
    }

    private void release() {
        // The null check covers runs that stopped before initRenderer created the surface, and
        // clearing the field keeps a second call from destroying it twice.
        if (mRenderSurface != null) {
            Log.i("exportlog", "mRenderSurface destroy");
            mRenderSurface.destroy();
            mRenderSurface = null;
        }
    }

    @Override
    public void onComplete() {
        Log.i("exportlog", "onComplete : " + mTemplateRequest.getId());
        sendFinish(mTemplateRequest.getId());
        // Releasing the semaphore unblocks waitEnd so run can reach its cleanup.
        mSemaphore.release();
    }

    @Override
    public void onInfo(int what, int arg1, Object obj) {
        // Only the output file update leads to a size report, read from the output file's current length.
        if (what == InfoTypes.INFO_TEXTURE_ENCODER_OUTPUT_FILE_UPDATE) {
            File file = new File(mTemplateRequest.getOutput());
            if (file != null && file.exists()) {
                sendFileSizeChanged(mTemplateRequest.getId(), mTemplateRequest.getOutput(), file.length());
            }
        }
    }

    @Override
    public void onError(int err) {
        Log.i("exportlog", "onError : " + mTemplateRequest.getId());
        sendError(mTemplateRequest.getId(), err);
        // Errors also release the semaphore; without this, run would wait forever in waitEnd.
        mSemaphore.release();
    }

    private void preLoadExtraData() {
        // Parsing runs only when an object is returned for the input and it reports no extra
        // metadata yet.
        ARObject arObject = ARObject.create(mTemplateRequest.getInput());
        if (arObject != null && !arObject.hasExtraMetaData()) {
            arObject.syncParse();
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            //预先解析出附加元数据
            preLoadExtraData();

            checkCancel();

            // The renderer and surface must exist before initAnimationAndCapture, which uses the
            // surface's GL handler and the renderer's model.
            initRenderer();

            checkCancel();

            initAnimationAndCapture();

            checkCancel();

            // 开始录制前等待几帧过渡一下
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCancel();
            }

            // From here on, the encoder callbacks decide when waitEnd returns.
            startFrameSureCapture();

            checkCancel();

            waitEnd();
        } catch (StopExportException e) {
            Log.v(TAG, "user cancel the task:" + mTemplateRequest.getId());
            // A user cancel already sent its own broadcast, so only a stop that did not come from
            // the user needs an error here.
            if (!mCancel) {
                // Stopped by a bad setting, so no encoder will call onError.
                sendError(mTemplateRequest.getId(), -1);
            }
        } finally {
            release();
            // Removal happens in finally so the id is freed for every outcome, including an
            // invalid setting.
            mTaskMap.remove(mTemplateRequest.getId());
        }
    }

    private void checkCancel() throws StopExportException {
        if (mCancel) {
            throw new StopExportException("cancel task!!!");
        }
    }

    private void waitEnd() {
        try {
            Log.i("exportlog", "TemplateTask wait begin");
            // Blocks until onComplete or onError releases a permit. An interrupt is printed, and
            // run goes on to cleanup.
            mSemaphore.acquire();
            Log.i("exportlog", "TemplateTask wait end");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void startFrameSureCapture() {
        Log.i("exportlog", "TemplateTask start");
        mRenderCapture.startCapture();
    }

    private void initRenderer() {
        mRenderer = new Insta360PanoRenderer(mContext);
        mRenderer.getSeamlessWorker().setEnabled(mTemplateRequest.useSeamless());
        // The model is built by reflection for this renderer's id and is null if the named class
        // cannot be created.
        RenderModel model = mTemplateRequest.getRenderModel(mRenderer.getId());
        mRenderer.init(SourceFactory.create(mTemplateRequest.getInput()), new FishEyeStrategy(), null,
                model, new SingleScreen());
        // Purple removal is added before the filter passes that follow.
        if (mTemplateRequest.getRmPurple()) {
            mRenderer.getPostProcessingManager().addPass(new RmPurplePass(mRenderer.getId()));
        }

        // Each filter param becomes a post-processing pass in list order; params whose
        // createFilter returns null are skipped.
        for (FilterParam param : mTemplateRequest.getFilterParams()) {
            GPUImageFilter filter = param.createFilter(mContext);
            if (filter != null) {
                RajawaliFilterAdapter rajawaliFilterAdapter = new RajawaliFilterAdapter(mRenderer, filter);
                mRenderer.getPostProcessingManager().addPass(rajawaliFilterAdapter);
            }
        }

        model.setPreMatrix(mTemplateRequest.getPreMatrix());
        model.setPostMatrix(mTemplateRequest.getPostMatrix());
        // At most one sticker is added, keyed by its own name.
        ISticker sticker = getSticker(model);
        if (sticker != null) {
            model.getStickerManager().addSticker(sticker.getName(), sticker);
        }

        // The offscreen surface is sized to the request's width and height, the same size the
        // capture encodes.
        mRenderSurface = new RenderSurface(null, getViewportWidth(), getViewportHeight());
        mRenderSurface.setRenderer(mRenderer);
        // Two frames are drawn on the surface before initAnimationAndCapture creates the capture.
        mRenderSurface.render();
        mRenderSurface.render();

    }

    /**
     * Chooses planar or spherical creation from the model type, and chooses a file or resource
     * source. A file is used only when the resource id is -1 and a file is set; otherwise the
     * resource id is passed, even when it is -1. Returns null when the request has no sticker.
     */
    private ISticker getSticker(RenderModel renderModel) {
        ISticker iSticker = null;
        if (mTemplateRequest.getSticker() != null) {
            StickerInfo stickerInfo = mTemplateRequest.getSticker();
            if (renderModel instanceof PlanarRenderModel) {
                if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {
                    iSticker = StickerFactory.createPlanarSticker(mContext, mRenderer.getId(), stickerInfo.getFile(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                } else {
                    iSticker = StickerFactory.createPlanarSticker(mContext, mRenderer.getId(), stickerInfo.getResid(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                }
            } else {
                if (stickerInfo.getResid() == -1 && stickerInfo.getFile() != null) {
                    iSticker = StickerFactory.createSphericalSticker(mContext, mRenderer.getId(), stickerInfo.getFile(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                } else {
                    iSticker = StickerFactory.createSphericalSticker(mContext, mRenderer.getId(), stickerInfo.getResid(), stickerInfo.getAngle(), stickerInfo.getCenter(), stickerInfo.getRotation(), stickerInfo.getAlpha(), stickerInfo.isLogoMode());
                }
            }
        }
        return iSticker;
    }

    private void initAnimationAndCapture() throws StopExportException {
        // A zero or negative fps or duration ends the export through StopExportException, which
        // run reports as error -1 because no cancel was requested.
        if (mTemplateRequest.getFps() <= 0) {
            throw new StopExportException("fps has not set or invalid");
        }
        if (mTemplateRequest.getDuration() <= 0) {
            throw new StopExportException("duration has not set or invalid");
        }
        mRenderCapture = new RenderCapture(mRenderer, mTemplateRequest.getFps(), getViewportWidth(), getViewportHeight(), mTemplateRequest.getBitrate(), mTemplateRequest.getOutput(),
                false, mTemplateRequest.isFragmentFormat());
        // Output is limited to the request's crop rectangle.
        mRenderCapture.setOutputRect(mTemplateRequest.getCropRect().toRect());
        mRenderCapture.setTextureEncoderCallback(this);
        mRenderCapture.setGLHandler(mRenderSurface.getGLHandler());
        // One animator spans the whole duration and drives every frame animation added to it.
        Animator animator = new Animator(mTemplateRequest.getDuration());
        for (IFrameAnimation frameAnimation : mTemplateRequest.getFrameAnimations()) {
            // Strategy-switch and property-switch animations are bound to the renderer's model and
            // its camera, and rotate animations only to the model; any other kind is added
            // unbound.
            if (frameAnimation instanceof FrameStrategySwitchAnimation) {
                FrameStrategySwitchAnimation strategySwitchAnimation = (FrameStrategySwitchAnimation) frameAnimation;
                strategySwitchAnimation.setTransformable3D(mRenderer.getRenderModel());
                strategySwitchAnimation.setCamera(mRenderer.getRenderModel().getCamera());
            } else if (frameAnimation instanceof FrameRotateAnimation) {
                FrameRotateAnimation rotateAnimation = (FrameRotateAnimation) frameAnimation;
                rotateAnimation.setTransformable3D(mRenderer.getRenderModel());
            } else if (frameAnimation instanceof FramePropertySwitchAnimation) {
                FramePropertySwitchAnimation propertySwitchAnimation = (FramePropertySwitchAnimation) frameAnimation;
                propertySwitchAnimation.setTransformable3D(mRenderer.getRenderModel());
                propertySwitchAnimation.setCamera(mRenderer.getRenderModel().getCamera());
            }
            animator.addFrameAnimation(frameAnimation);
        }
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.i("exportlog", "onAnimationStart");
            }

            @Override
            public void onAnimationProgress(Animator animator, double progress) {
                // Progress is multiplied by 100 before broadcasting, so 0.25 is sent as 25.0.
                sendProgress(mTemplateRequest.getId(), (float) progress * 100);
            }

            @Override
            public void onAnimationEnd(Animator animator, boolean isUserStop) {
                Log.i("exportlog", "onAnimationEnd");
            }
        });
        mRenderCapture.setAnimator(animator);
        // Each metadata entry is passed to the capture as an option under the same key.
        for (String key : mTemplateRequest.getMetadata().keySet()) {
            Object value = mTemplateRequest.getMetadata().get(key);
            mRenderCapture.setOption(key, value);
        }
    }
}
