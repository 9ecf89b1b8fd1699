/*
 * Abstract Rajawali renderer base that draws its scene through a post-processing chain and hands
 * the actual drawing of each layer to a `BaseScreen`. The constructor wraps a `RenderScene` in one
 * `RenderPass` inside a `PostProcessingManager` that targets framebuffer 0. Each frame goes
 * through that manager, which reaches `RenderScene.a(Material)`, and that loops over the screen's
 * layers. Size changes store the viewport, publish it to `StickerManager`, and either initialize
 * the scene once or resize the screen and post-processing. Subclasses must set `screen` and may
 * set `textureHolder`, `sourceManager` and `renderModel`, which `onDestroy` releases.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.buffer.FrameBuffer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.source.SourceManager;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;
import com.melsatra.nativeutils.NativeGlUtils;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.Material;
import org.rajawali3d.postprocessing.PostProcessingManager;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.renderer.RajawaliRenderer;
import org.rajawali3d.scene.RajawaliScene;

public abstract class BasePanoRenderer extends RajawaliRenderer {

    protected TextureHolder textureHolder;
    protected SourceManager sourceManager;
    protected RenderModel renderModel;
    // sub scene for rendering model
    protected RenderScene renderScene;
    protected FrameBuffer frameBuffer;
    protected RenderPass renderPass;
    protected boolean isActive = false;
    protected String name;
    protected BaseScreen screen;
    protected EGLContext eglContext;
    protected long eglContextNativeHandle;
    /**
     * Created eagerly and nulled in `onDestroy`, so `getSeamlessWorker` returns null after
     * destruction.
     */
    protected SeamlessWorker seamlessWorker = new SeamlessWorker();

    // manage post processing
    protected PostProcessingManager postProcessingManager = new PostProcessingManager();

    public BasePanoRenderer(Context context) {
        super(context, true);
        // This cast relies on the `a()` override below producing a `RenderScene`.
        renderScene = (RenderScene) getCurrentScene();
        renderPass = new RenderPass(renderScene, 0);
        postProcessingManager.addPass(renderPass);
        // Target 0 is OpenGL's default framebuffer, so the manager's output goes to the surface
        // rather than an offscreen buffer.
        setLastComponentRenderToScreen();
        frameBuffer = new FrameBuffer(getId(), false);
        Insta360Log.i("BasePanoRenderer", "init renderer " + getId());
    }

    /**
     * Supplies the scene type that `getCurrentScene()` is cast to in the constructor.
     */
    @Override
    protected RajawaliScene a() {
        return new RenderScene(this);
    }

    public RajawaliScene getRenderModelScene() {
        return renderScene;
    }

    public RenderPass getRenderPass() {
        return renderPass;
    }

    /**
     * `screen` is dereferenced without a check, so a subclass must assign it before the scene is
     * initialized. The model's camera is only switched in when a model is already set.
     */
    @Override
    public void initScene() {
        if (renderModel != null) {
            renderScene.switchCamera(renderModel.getCamera());
        }
        screen.onSizeChanged(C, D);
        postProcessingManager.init(this, C, D);
    }

    public PostProcessingManager getPostProcessingManager() {
        return postProcessingManager;
    }

    public void setLastComponentRenderToScreen() {
        postProcessingManager.setTargetFb(0);
    }

    /**
     * The null check is needed because `onDestroy` sets `postProcessingManager` to null.
     */
    @Override
    protected void a(long ntpTime, double deltaTime) {
        if (postProcessingManager != null) {
            postProcessingManager.render(ntpTime, deltaTime);
        }
    }

    /**
     * `super.onDestroy()` runs first; each owned object is then released and nulled, so a repeated
     * call skips the releases.
     */
    @Override
    public void onDestroy() {
        Insta360Log.i("BasePanoRenderer", "onDestroy");
        super.onDestroy();
        if (seamlessWorker != null) {
            seamlessWorker.release();
            seamlessWorker = null;
        }
        if (renderModel != null) {
            renderModel.deInit();
            renderModel = null;
        }
        if (textureHolder != null) {
            textureHolder.release();
            textureHolder = null;
        }
        setFPSUpdateListener(null);
        postProcessingManager = null;
    }

    @Override
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        super.onRenderSurfaceCreated(config, gl, width, height);
        Insta360Log.i("BasePanoRenderer"," surface created  id:" + getId());
        Insta360Log.i("xym_test", "onRenderSurfaceCreated:" + Thread.currentThread().getName());
        // Keeps the EGL context current on this GL thread so other code can share it through
        // `getEGLContext`.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        eglContext = egl.eglGetCurrentContext();
        try {
            eglContextNativeHandle = NativeGlUtils.getCurrentEglContextNativeHandle();
        } catch (NoClassDefFoundError e) {
            Log.e("BasePanoRenderer", "no class def found ARCompose JniUtils!!!!");
        }
    }

    @Override
    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        Insta360Log.i("xym_test", "onRenderSurfaceDestroyed:" + Thread.currentThread().getName());
    }

    @Override
    public synchronized void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged start width:" + width + " height:" + height + " " + Thread.currentThread().getName());
        Insta360Log.i("BasePanoRenderer", "onRenderSurfaceSizeChanged w:" + width + " height:" + height + " id:" + getId());
        Insta360Log.i("Insta","onRenderSurfaceSizeChanged" + " w:" + width + " height:" + height);
        C = width;
        D = height;
        // These fields are static, so with several renderers they hold the size of whichever one
        // changed size last.
        StickerManager.sViewPortWidth = C;
        StickerManager.sViewPortHeight = D;

        // A value above -1 in E or F overrides C or D; for example, E = -1, F = 720, C = 1920 and
        // D = 1080 gives a viewport of 1920x720.
        setViewPort(E > -1 ? E : C, F > -1 ? F : D);

        if (!Q) {
            getCurrentScene().resetGLState();
            initScene();
            getCurrentScene().initScene();
        }

        // Without scene caching, G and H are reset and c() is called on every size change.
        if (!getSceneCachingEnabled()) {
            G.reset();
            H.reset();
            c();
        } else {
            // On the first call Q is still false here, so only later size changes resize the
            // screen and post-processing; `initScene` has already sized them on the first call.
            if (getSceneCachingEnabled() && Q) {
                screen.onSizeChanged(C, D);
                if (postProcessingManager != null) {
                    postProcessingManager.setSize(C, D);
                }
            }
        }
        Q = true;
        startRendering();
        Insta360Log.i("xym_test", "onRenderSurfaceSizeChanged end ");
    }

    public EGLContext getEGLContext() {
        return eglContext;
    }

    public long getEGLContextNativeHandle() {
        return eglContextNativeHandle;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onTouchEvent(MotionEvent event) {

    }

    public RenderModel getRenderModel() {
        return renderModel;
    }

    public void onOffsetsChanged(float orientationX, float orientationY,
                                 float xOffset, float yOffset, int xOffsetStep, int yOffsetStep) {
    }

    public SourceManager getSourceManager() {
        return sourceManager;
    }

    public TextureHolder getTextureHolder() {
        return textureHolder;
    }

    public SeamlessWorker getSeamlessWorker() {
        return seamlessWorker;
    }

    /**
     * Inner class so the scene can reach the outer renderer's `screen`.
     */
    public class RenderScene extends RajawaliScene {

        public RenderScene(RajawaliRenderer renderer) {
            super(renderer);
        }

        /**
         * Each layer runs before, render and after in index order; with two layers the sequence is
         * before(0), render(0), after(0), before(1), render(1), after(1).
         */
        @Override
        protected void a(Material material) {
            List<BaseScreen.RenderLayer> renderLayers = screen.getRenderLayers();
            for (int i = 0; i < renderLayers.size(); i++) {
                screen.onRenderBefore(i, BasePanoRenderer.this, renderLayers.get(i), getCamera());
                screen.onRender(i, BasePanoRenderer.this, renderLayers.get(i), material);
                screen.onRenderAfter(i);
            }
        }
    }
}
