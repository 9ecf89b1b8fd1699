/*
 * Draws the current source of a SourceManager onto a swappable RenderModel and lets strategies,
 * controllers and captures act on the view. Public calls only record work and then ask the surface
 * for a frame; that work is the volatile textureDirty or modelDirty flags, a StrategyAnimation or
 * a CaptureConfig. The overridden a then handles that work in a fixed order around super.a. Model
 * swaps and off-screen renders are queued as Runnables through internalOfferTask and do not run in
 * the caller. init must come first, because it creates sourceManager and textureHolder, which most
 * other methods use without a null check.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arplayer.ShadowTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.ACallback;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.controller.PanoramaControllerManager;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.RenderHost;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.util.ScreenGrab;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * The panorama renderer: shows the current source of its source manager on its render model through
 * its screen, with the view set by its effect strategy and turned by its controllers. A new source
 * marks the texture dirty; the next frame loads the texture, builds (or updates) the model, starts
 * the player for videos and reports the load to the source manager.
 */
public class Insta360PanoRenderer extends BasePanoRenderer implements RenderHost {
    /**
     * Length of the move in setRenderEffectStrategyWithAnimation, in milliseconds: with steps of
     * 16 ms the move takes 32 steps, since 500 / 16 = 31.25.
     */
    private static final long STRATEGY_ANIMATION_MS = 500;

    /**
     * Hooks around the work done in a: onRenderBefore runs first and onRenderAfter last, after any
     * capture; onRenderSurfaceSizeChanged runs after the model has been given the new size.
     */
    public interface OnRenderListener {
        void onRenderBefore();

        void onRenderAfter();

        void onRenderSurfaceSizeChanged(int width, int height);
    }

    /**
     * Built with this renderer. It gets UPDATE_FRAME with the player's gyro string in a and
     * UPDATE_TOUCH from onTouchEvent, and it is destroyed first in onDestroy.
     */
    private final PanoramaControllerManager controllerManager = new PanoramaControllerManager(this);
    private IRenderEffectStrategy renderEffectStrategy;
    private OnRenderListener onRenderListener;
    /**
     * Set by setTextureDirty and cleared at the start of loadSource; volatile so a caller's write
     * is seen where a reads it. When set it wins over modelDirty, because a full load also updates
     * the model.
     */
    private volatile boolean textureDirty;
    /**
     * Asks only for updateModel on the current source, with no texture reload. It stays set until
     * a model and a current source both exist, and loadSource clears it too.
     */
    private volatile boolean modelDirty;
    /**
     * Pending screen capture, or null for none; a continuous config stays here until captureScreen
     * replaces it.
     */
    private CaptureConfig captureConfig;
    /**
     * Frames passed over for the pending capture; only captureScreen resets it, so a continuous
     * capture skips frames just once.
     */
    private int captureSkipped;
    /**
     * The running strategy move, or null; setRenderEffectStrategy drops it so an older move cannot
     * overwrite the values it has just set.
     */
    private StrategyAnimation strategyAnimation;

    /** Moves the camera and model from the current view to the strategy's view. */
    private static class StrategyAnimation {
        /**
         * Start and end values are copied when the move begins, and each step interpolates between
         * them, not from the live camera values.
         */
        double fromFov, toFov, fromDistance, toDistance;
        Quaternion fromOrientation, toOrientation;
        /**
         * Time since the move began, summed from deltaTime converted to milliseconds.
         */
        double elapsedMs;
    }

    public Insta360PanoRenderer(Context context) {
        super(context);
    }

    /**
     * With no source nothing loads until setRenderModelAndStartSource or setTextureDirty(ISource)
     * supplies one.
     */
    public void init(IRenderEffectStrategy strategy, IPlayerFactory playerFactory, RenderModel model, BaseScreen screen) {
        init(null, strategy, playerFactory, model, screen);
    }

    /**
     * screen and renderModel are assigned before setRenderEffectStrategy, which reads the screen
     * type and the model's camera; the source starts last, once the texture holder that loadSource
     * uses exists.
     */
    public void init(ISource source, IRenderEffectStrategy strategy, IPlayerFactory playerFactory, RenderModel model,
                     BaseScreen screen) {
        this.screen = screen;
        this.renderModel = model;
        sourceManager = new SourceManager(this);
        PlayerDelegate playerDelegate = new PlayerDelegate(getContext(), playerFactory);
        // The SurfaceTexture frame listener and the GlTarget render callback both just ask for
        // another frame, so each new video frame leads to a redraw.
        textureHolder = new TextureHolder(getId(), getContext(), playerDelegate,
                new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                        requestFrame();
                    }
                }, new GlTarget.OnFrameRenderCallback() {
                    @Override
                    public void onFrameRender(GlTarget self, ShadowTexture texture) {
                        requestFrame();
                    }
                });
        // The model joins the scene and its camera becomes the scene camera.
        renderScene.addChild(model);
        renderScene.switchCamera(model.getCamera());
        setRenderEffectStrategy(strategy);
        if (source != null) {
            sourceManager.start(source);
        }
    }

    private void requestFrame() {
        // Does nothing until mSurface is set, so early requests are dropped, not queued.
        if (mSurface != null) {
            mSurface.requestRenderUpdate();
        }
    }

    public PanoramaControllerManager getControllerManager() {
        return controllerManager;
    }

    public BaseScreen getRenderScreen() {
        return screen;
    }

    public IRenderEffectStrategy getRenderEffectStrategy() {
        return renderEffectStrategy;
    }

    public void setOnRenderListener(OnRenderListener listener) {
        onRenderListener = listener;
    }

    private int screenType() {
        // With no screen, the strategy is asked for its TYPE_NORMAL values.
        return screen != null ? screen.getScreenType() : BaseScreen.TYPE_NORMAL;
    }

    /** Applies the strategy's field of view, camera distance and default orientation at once; null is ignored. */
    public void setRenderEffectStrategy(IRenderEffectStrategy strategy) {
        if (strategy == null) {
            return;
        }
        renderEffectStrategy = strategy;
        // Any running move is dropped first so that its next step cannot undo these values.
        strategyAnimation = null;
        // Only 3D models take the field of view, distance and orientation; for any other model the
        // strategy is just stored.
        if (renderModel != null && renderModel.is3DModel()) {
            Camera camera = renderModel.getCamera();
            camera.setFieldOfView(strategy.getFov(screenType()));
            camera.setZ(strategy.getCameraDistance(screenType()));
            // The strategy gets a copy of the orientation, and its result replaces the model's
            // orientation.
            renderModel.setOrientation(strategy.changeDefaultOrientation(renderModel.getOrientation().clone()));
        }
        requestFrame();
    }

    /** Like setRenderEffectStrategy, but the view moves there over the next frames. */
    public void setRenderEffectStrategyWithAnimation(IRenderEffectStrategy strategy) {
        if (strategy == null) {
            return;
        }
        // Without a 3D model there is nothing to animate, so the change takes effect at once.
        if (renderModel == null || !renderModel.is3DModel()) {
            setRenderEffectStrategy(strategy);
            return;
        }
        renderEffectStrategy = strategy;
        Camera camera = renderModel.getCamera();
        StrategyAnimation animation = new StrategyAnimation();
        // The start values come from the live camera and model, so a move started during another
        // move continues from where the view is now.
        animation.fromFov = camera.getFieldOfView();
        animation.toFov = strategy.getFov(screenType());
        animation.fromDistance = camera.getZ();
        animation.toDistance = strategy.getCameraDistance(screenType());
        animation.fromOrientation = renderModel.getOrientation().clone();
        // The target orientation is derived from the current one, in the same way as in
        // setRenderEffectStrategy.
        animation.toOrientation = strategy.changeDefaultOrientation(renderModel.getOrientation().clone());
        strategyAnimation = animation;
        requestFrame();
    }

    /**
     * Linear step toward the target, with deltaTime taken as seconds. For a field of view going
     * from 90 to 60 and a first deltaTime of 0.016, elapsedMs is 16 and t is 0.032, so the field
     * of view becomes 90 - 30 * 0.032 = 89.04; the orientation is slerped with the same t.
     */
    private void stepStrategyAnimation(double deltaTime) {
        StrategyAnimation animation = strategyAnimation;
        if (animation == null || renderModel == null) {
            return;
        }
        animation.elapsedMs += deltaTime * 1000;
        // Capping t at 1 puts the last step exactly on the target values even when elapsedMs
        // overshoots 500.
        double t = Math.min(1, animation.elapsedMs / STRATEGY_ANIMATION_MS);
        Camera camera = renderModel.getCamera();
        camera.setFieldOfView(animation.fromFov + (animation.toFov - animation.fromFov) * t);
        camera.setZ(animation.fromDistance + (animation.toDistance - animation.fromDistance) * t);
        renderModel.setOrientation(Quaternion.slerpAndCreate(animation.fromOrientation, animation.toOrientation, t));
        // Clearing the field ends the move; until then each step asks for another frame, so the
        // move goes on without new input.
        if (t >= 1) {
            strategyAnimation = null;
        } else {
            requestFrame();
        }
    }

    @Override
    public boolean setTextureDirty() {
        if (sourceManager == null || sourceManager.getCurrentSource() == null) {
            return false;
        }
        sourceManager.setTextureLoading(true);
        textureDirty = true;
        requestFrame();
        return true;
    }

    /** Makes the source current and loads it on the next frame. */
    public boolean setTextureDirty(ISource source) {
        // The source becomes current before the dirty mark, so the check in setTextureDirty() sees
        // it.
        sourceManager.setCurrentSource(source);
        return setTextureDirty();
    }

    @Override
    public void setModelDirty() {
        // Not checked here: the flag is acted on only once a model and a current source exist.
        modelDirty = true;
        requestFrame();
    }

    /**
     * Swaps in another model (on the render thread) and loads the given source on it; with no source,
     * the new model shows the current source's loaded texture, so its player and surface stay.
     */
    public void replaceRenderModel(final RenderModel model, final ISource source, final boolean deInitOld) {
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                swapModel(model, deInitOld);
                ISource current = sourceManager.getCurrentSource();
                // Reuse path: with no new source, a loaded texture and no pending load, the new
                // model is built on the current source and given the same texture, so nothing
                // reloads.
                if (source == null && current != null && textureHolder.getTexture() != null && !textureDirty) {
                    try {
                        loadModel(current);
                    } catch (Throwable t) {
                        // A failed build or texture update reaches the source manager as
                        // ERROR_DECODE_FAILED for the current source, as in loadSource.
                        Insta360Log.e("Insta360PanoRenderer", "load model failed: " + t);
                        sourceManager.onLoadSourceError(new SourceException(SourceException.ERROR_DECODE_FAILED, current));
                    }
                    return;
                }
                // Otherwise a given source becomes current and the next frame reloads everything.
                // With neither a new nor a current source, setTextureDirty returns false and the
                // new model stays empty.
                if (source != null) {
                    sourceManager.setCurrentSource(source);
                }
                setTextureDirty();
            }
        });
    }

    /**
     * Queued. The old model is removed and de-initialised unless it is the same model, then the
     * source starts; the callback runs after start returns, still inside the task.
     */
    public void setRenderModelAndStartSource(final RenderModel model, final ISource source, final ACallback callback) {
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                swapModel(model, true);
                sourceManager.start(source);
                if (callback != null) {
                    callback.callback();
                }
            }
        });
    }

    /**
     * The old model is de-initialised only if asked and only when it is not the incoming model, so
     * putting the same model back keeps its state. The new model is passed C and D through
     * onSurfaceSizeChanged. The current strategy is then applied again to its camera, which also
     * drops any running move; a null strategy leaves the camera as it is.
     */
    private void swapModel(RenderModel model, boolean deInitOld) {
        RenderModel old = renderModel;
        if (old != null) {
            renderScene.removeChild(old);
            if (deInitOld && old != model) {
                old.deInit();
            }
        }
        renderModel = model;
        renderScene.addChild(model);
        renderScene.switchCamera(model.getCamera());
        model.onSurfaceSizeChanged(C, D);
        setRenderEffectStrategy(renderEffectStrategy);
    }

    /** Loads the current source: texture, model, player; reports the result to the source manager. */
    private void loadSource() {
        // Both flags are cleared before the load, so a setTextureDirty that arrives mid-load sets
        // textureDirty again and causes one more load; loadModel covers the update that modelDirty
        // asked for.
        textureDirty = false;
        modelDirty = false;
        ISource source = sourceManager.getCurrentSource();
        if (source == null) {
            return;
        }
        try {
            // The first load creates the texture; later loads reload it for the new source.
            if (textureHolder.getTexture() != null) {
                textureHolder.reloadTexture(this, source);
            } else {
                textureHolder.initTexture(this, source);
            }
            loadModel(source);
            // Only videos and live streams give the player a data source, in its string form and
            // only after the model is built.
            if (source.getType() == SOURCE_TYPE.VIDEO || source.getType() == SOURCE_TYPE.LIVE_STREAM) {
                textureHolder.setDataSource(String.valueOf(source.getData()));
            }
            // The source is made current again and reported finished; success is reported only
            // when every step above has returned.
            sourceManager.setCurrentSource(source);
            sourceManager.onLoadSourceFinish(source);
        } catch (SourceException e) {
            sourceManager.onLoadSourceError(e);
        } catch (Throwable t) {
            Insta360Log.e("Insta360PanoRenderer", "load source failed: " + t);
            sourceManager.onLoadSourceError(new SourceException(SourceException.ERROR_DECODE_FAILED, source));
        }
    }

    /** Builds (or updates) the model on the source and gives it the held texture. */
    private void loadModel(ISource source) throws ATexture.TextureException {
        // A model is built once and later sources only update it; the texture is assigned last, so
        // a newly built model gets it too.
        if (!renderModel.hasBuild()) {
            renderModel.buildModel(this, source);
        } else {
            renderModel.updateModel(this, source);
        }
        renderModel.updateTextureCatchException(textureHolder.getTexture());
    }

    @Override
    protected void a(long ellapsedRealtime, double deltaTime) {
        // The listener is read once, so the same instance gets both calls even if it is replaced
        // during the work.
        OnRenderListener listener = onRenderListener;
        if (listener != null) {
            listener.onRenderBefore();
        }
        // A pending source load wins and also resets modelDirty. A model-only update needs a model
        // and a current source; without them its flag stays set.
        if (textureDirty) {
            loadSource();
        } else if (modelDirty && renderModel != null && sourceManager.getCurrentSource() != null) {
            modelDirty = false;
            renderModel.updateModel(this, sourceManager.getCurrentSource());
        }
        stepStrategyAnimation(deltaTime);
        String gyro = null;
        // The gyro string comes from the current player and stays null when there is no texture
        // holder or no player; controllers receive it with UPDATE_FRAME.
        PlayerDelegate playerDelegate = textureHolder != null ? textureHolder.getPlayerDelegate() : null;
        if (playerDelegate != null && playerDelegate.getPlayer() != null) {
            gyro = playerDelegate.getPlayer().getGyro();
        }
        controllerManager.onUpdate(PanoramaController.UPDATE_FRAME, gyro, null);
        // The streaming texture is updated before super.a and the capture that follows it.
        if (textureHolder != null) {
            textureHolder.updateStreamingTexture();
        }
        super.a(ellapsedRealtime, deltaTime);
        // The capture runs after super.a, so it reads the pixels as super.a left them, and it runs
        // before onRenderAfter.
        captureIfAsked();
        if (listener != null) {
            listener.onRenderAfter();
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        controllerManager.onUpdate(PanoramaController.UPDATE_TOUCH, event);
        requestFrame();
    }

    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        super.onRenderSurfaceSizeChanged(gl, width, height);
        if (renderModel != null) {
            renderModel.onSurfaceSizeChanged(width, height);
        }
        OnRenderListener listener = onRenderListener;
        if (listener != null) {
            listener.onRenderSurfaceSizeChanged(width, height);
        }
    }

    /** Reads the frame just drawn for the asked screen capture (after its skipped frames). */
    public void captureScreen(CaptureConfig config) {
        // A new config replaces any pending one and the skip count starts again at 0; passing null
        // cancels a pending capture.
        captureConfig = config;
        captureSkipped = 0;
        requestFrame();
    }

    /**
     * With skipFrames 2, the first two calls only count and ask for another frame, and the third
     * reads the pixels. A single capture is cleared before the read, so a failure is not retried
     * and the callback gets null.
     */
    private void captureIfAsked() {
        CaptureConfig config = captureConfig;
        if (config == null) {
            return;
        }
        if (captureSkipped < config.skipFrames) {
            captureSkipped++;
            requestFrame();
            return;
        }
        if (!config.continuous) {
            captureConfig = null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = ScreenGrab.getPixelsFromBuffer(config.x, config.y, config.width, config.height);
            int scale = Math.max(1, config.scale);
            if (scale > 1) {
                // Both sides are divided as integers: a 1080 x 720 read with scale 2 becomes 540 x
                // 360, and a scale below 1 counts as 1.
                bitmap = Bitmap.createScaledBitmap(bitmap, config.width / scale, config.height / scale, true);
            }
            // A copy is made only when a config is given and differs from the read bitmap's; null
            // keeps the bitmap ScreenGrab returned.
            if (config.config != null && bitmap.getConfig() != config.config) {
                bitmap = bitmap.copy(config.config, false);
            }
        } catch (Throwable t) {
            Insta360Log.e("Insta360PanoRenderer", "capture failed: " + t);
            bitmap = null;
        }
        if (config.callback != null) {
            config.callback.onCapture(bitmap);
        }
        // Continuous captures ask for the next frame themselves, so they keep running while
        // nothing else changes.
        if (config.continuous) {
            requestFrame();
        }
    }

    /**
     * Same as the five-argument form, with no file written.
     */
    public void renderAndCapture(int width, int height, PlanarRenderModel model, CaptureCallback callback) {
        renderAndCapture(width, height, model, null, callback);
    }

    /**
     * Renders the planar model off screen at width x height with the current texture, reads the RGBA
     * pixels back (and writes them as a JPEG to path when one is given).
     */
    public void renderAndCapture(final int width, final int height, final PlanarRenderModel model, final String path,
                                 final CaptureCallback callback) {
        internalOfferTask(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onBeforeRender();
                    // The model is built on the current source if needed, and that source may be
                    // null when nothing has been loaded; the model gets the held texture only when
                    // it differs from the model's own.
                    ISource source = sourceManager.getCurrentSource();
                    if (!model.hasBuild()) {
                        model.buildModel(Insta360PanoRenderer.this, source);
                    }
                    ATexture texture = textureHolder.getTexture();
                    if (texture != null && model.getCurTexture() != texture) {
                        model.updateTextureCatchException(texture);
                    }
                    // The frame buffer is bound, and the viewport and projection are set to width
                    // x height, so the model renders at the requested size; the view-projection
                    // passed is projection times view.
                    frameBuffer.bind(width, height);
                    GLES20.glViewport(0, 0, width, height);
                    Camera camera = model.getCamera();
                    camera.setProjectionMatrix(width, height);
                    model.render(camera, camera.getProjectionMatrix().clone().multiply(camera.getViewMatrix()),
                            camera.getProjectionMatrix(), camera.getViewMatrix(), null);
                    // Four bytes per RGBA pixel, so a 2048 x 1024 render needs 8388608 bytes; the
                    // pixels are read while the frame buffer is still bound.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                    frameBuffer.unbind();
                    // The viewport goes back to C and D after unbinding.
                    GLES20.glViewport(0, 0, C, D);
                    // Rewound so the callback reads from the first byte.
                    buffer.rewind();
                    if (path != null) {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        Matrix flip = new Matrix();
                        // glReadPixels rows start at the bottom and Bitmap rows at the top, so the
                        // copy is flipped before writing; the buffer given to onSuccess keeps its
                        // bottom-up rows.
                        flip.preScale(1, -1);
                        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
                        bitmap.recycle();
                        bitmap = flipped;
                        // copyPixelsFromBuffer moved the buffer position, so the buffer is rewound
                        // again for the callback.
                        buffer.rewind();
                        try (OutputStream out = new FileOutputStream(path)) {
                            // JPEG at quality 95; try-with-resources closes the stream even when
                            // compress throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        }
                        bitmap.recycle();
                    }
                    callback.onSuccess(buffer);
                } catch (Throwable t) {
                    // Any failure, including one thrown from onBeforeRender or onSuccess, unbinds
                    // the frame buffer before onFailed runs.
                    frameBuffer.unbind();
                    callback.onFailed(t);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        controllerManager.destroy();
        super.onDestroy();
        if (sourceManager != null) {
            sourceManager.release();
        }
        frameBuffer.release();
    }
}
