/*
 * Runs a panoramic renderer as an image filter inside a batch pipeline. init builds the renderer
 * once and points its output at the pipeline's framebuffer. filter then reconfigures it for each
 * frame from the task's request and draws that frame's input texture. deInit releases it. The
 * methods share mRenderer and mRmPurplePass, so the order is init, then any number of filter
 * calls, then deInit. Every GL call goes to the EGL context current on the calling thread, so all
 * three must run on the thread that owns it.
 */
package com.melsatra.insta360.export.services;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.arcompose.BatchData;
import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchPipelineInfo;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

public class BatchImageFilterProcessor implements BatchImageFilter {
    Insta360PanoRenderer mRenderer;
    RmPurplePass mRmPurplePass;
    /**
     * Rajawali reads this array in column-major order, so the matrix maps texture coordinate (u,
     * v) to (u, 1 - v), flipping the image vertically; for example v = 0.25 becomes 0.75.
     */
    private final static Matrix4 REVERSE_UV = new Matrix4(new float[]{
            1, 0, 0, 0,
            0, -1, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 1});

    @Override
    public int init(BatchTask task, BatchPipelineInfo pipelineInfo) {
        // Only BatchTaskImp tasks work here; any other BatchTask makes this cast throw
        // ClassCastException.
        BatchTaskImp t = (BatchTaskImp) task;
        ISource src = t.createSource();
        mRenderer = new Insta360PanoRenderer(t.getContext());
        mRenderer.getSeamlessWorker().setEnabled(t.useSeamless());

        IRenderEffectStrategy renderEffectStrategy = t.createRenderEffectStrategy();

        mRenderer.init(renderEffectStrategy, null,t.createRenderModel(mRenderer), new SingleScreen());

        mRmPurplePass = new RmPurplePass(mRenderer.getId());

        // Rendered output goes to the pipeline's filterRenderFBO instead of the default
        // framebuffer.
        mRenderer.getPostProcessingManager().setTargetFb(pipelineInfo.filterRenderFBO);

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        mRenderer.onResume();

        // The -1 sizes are placeholders that the next call replaces at once with the task's
        // viewport size.
        mRenderer.onRenderSurfaceCreated(null, (GL10) context.getGL(), -1, -1);
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), t.getViewportWidth(), t.getViewportHeight());

        int srcTextureWidth = src.getWidth();
        int srcTextureHeight = src.getHeight();
        // The renderer draws from a texture source with the same size and offset as the task's
        // source, whose texture id filter swaps per frame.
        TextureSource textureSource = (TextureSource) SourceFactory.createSourceFromTexture(srcTextureWidth, srcTextureHeight);
        String offset = src.getOffset();
        Log.i("xym","batch src source:"+src);
        textureSource.updateOffset(offset);
        textureSource.setIsOESTexture(pipelineInfo.isOesTexture);
        // Only image sources feed the seamless worker, which is sized from the task's
        // srcWidth/srcHeight rather than from src.
        if (src.getType() == SOURCE_TYPE.IMAGE) {
            mRenderer.getSeamlessWorker().init(task.srcWidth, task.srcHeight, offset);
            mRenderer.getSeamlessWorker().setImageSource((ImageSource) src);
        }
        Log.i("xym","batch init source:"+textureSource);
        mRenderer.setTextureDirty(textureSource);
        com.melsatra.nativeutils.Log.i(BatchTask.TAG," yRotated:"+pipelineInfo.renderResultNeedReverse);
        List<IPostProcessingComponent> components = mRenderer.getPostProcessingManager().getComponents();
        // The last post-processing component writes the final output, so its rotation flag decides
        // whether the result is flipped; when it is the plain RenderPass the model is made
        // back-sided as well.
        IPostProcessingComponent pass = components.get(components.size() - 1);
        pass.setRotated(pipelineInfo.renderResultNeedReverse);
        if (pass instanceof RenderPass) {
            mRenderer.getRenderModel().setBackSided(pipelineInfo.renderResultNeedReverse);
        }

        int viewportOffsetX = t.getViewportOffsetX();
        int viewportOffsetY = t.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(viewportOffsetX);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(viewportOffsetY);

        mRenderer.onRenderFrame((GL10) context.getGL());

        // Cull face and depth test are switched off after drawing so later pipeline stages on the
        // same context don't inherit this renderer's state.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }

    @Override
    public void deInit(BatchTask task, BatchPipelineInfo pipelineInfo) {
        // A repeat call, or one made before init, does nothing because mRenderer is null.
        if (mRenderer != null){
            mRmPurplePass = null;
            mRenderer.onPause();
            mRenderer.onDestroy();
            mRenderer.onRenderSurfaceDestroyed(null);
            mRenderer = null;
        }
    }

    @Override
    public int filter(BatchTask filterInitInfo, BatchPipelineInfo pipelineInfo, BatchData outImageData) {
        // The task comes from outImageData, not from filterInitInfo, so each frame can carry its
        // own request, matrices and viewport.
        BatchTaskImp t = (BatchTaskImp) outImageData.task;
        Request request = t.getRequest();

        ISource src = t.createSource();
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();

        // The viewport is reapplied on every frame because each task supplies its own size.
        mRenderer.onRenderSurfaceSizeChanged((GL10) context.getGL(), t.getViewportWidth(), t.getViewportHeight());
        //Background
        mRenderer.getRenderModelScene().setBackgroundColor(request.getColor());
        //Sticker
        mRenderer.getRenderModel().getStickerManager().removeAllStickers();
        ISticker sticker = t.createSticker(mRenderer.getId());
        if (sticker != null){
            mRenderer.getRenderModel().getStickerManager().addSticker(sticker.getName(), sticker);
        }

        //Filter
        mRenderer.getPostProcessingManager().clearAllComponents();
        // The chain is rebuilt for each frame in a fixed order. The base render pass comes first,
        // then the optional purple-removal pass, then one adapter per filter param in request
        // order. A param whose createFilter returns null is skipped.
        mRenderer.getPostProcessingManager().addPass(mRenderer.getRenderPass());
        if (request.getRmPurple()){
            mRenderer.getPostProcessingManager().addPass(mRmPurplePass);
        }

        for (FilterParam param : request.getFilterParams()) {
            GPUImageFilter filter = param.createFilter(t.getContext());
            if (filter != null) {
                RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(mRenderer, filter);
                mRenderer.getPostProcessingManager().addPass(adapter);
            }
        }
        Log.i("xxxfs","framePtsUs:"+outImageData.framePtsUs);
        Matrix4 pre = t.getPreMatrix();
        Matrix4 post = t.getPostMatrix(outImageData.framePtsUs);

        // A null matrix leaves whatever matrix an earlier frame set in place.
        if (pre != null){
            mRenderer.getRenderModel().setPreMatrix(pre);
        }
        if (post != null){
            mRenderer.getRenderModel().setPostMatrix(post);
        }
        mRenderer.setRenderEffectStrategy(t.createRenderEffectStrategy());

        if (src.hasOffset()) {
            mRenderer.getRenderModel().updateModel(mRenderer, src);
        }

        int viewportOffsetX = t.getViewportOffsetX();
        int viewportOffsetY = t.getViewportOffsetY();
        mRenderer.getPostProcessingManager().setTargetFbOffsetX(viewportOffsetX);
        mRenderer.getPostProcessingManager().setTargetFbOffsetY(viewportOffsetY);

        // This frame's texture id replaces the source texture, and REVERSE_UV flips its v
        // coordinate before sampling.
        mRenderer.getTextureHolder().getTexture().setTextureId(outImageData.textureId);
        mRenderer.getTextureHolder().getTexture().setTextureMatrix(REVERSE_UV);
        //double render
        mRenderer.onRenderFrame((GL10) context.getGL());
        mRenderer.onRenderFrame((GL10) context.getGL());

        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return 0;
    }
}
