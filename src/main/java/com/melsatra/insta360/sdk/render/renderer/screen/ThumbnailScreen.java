/*
 * Draws the main scene in a full-surface layer and a second, smaller view through a separate
 * RenderModel with its own camera. On a resize it builds two layers: the full surface, then a
 * thumbnail layer taken from the optional callback or, failing that, the bottom third. Pass 0 goes
 * through the base drawing path. Other passes lazily build the thumbnail model from the renderer's
 * current source, keep its texture in step with the renderer's, and draw it only once it is built.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

/**
 * 画面 - 缩略图
 */
public class ThumbnailScreen extends BaseScreen {

    /**
     * Set from outside. It is null until setThumbHolder is called and again after release, and
     * while it is null every pass other than 0 draws nothing.
     */
    private RenderModel thumbHolder;

    private OnCustomLayersCallback customLayersCallback;

    public void setThumbHolder(RenderModel thumbHolder) {
        this.thumbHolder = thumbHolder;
    }

    @Override
    public void release() {
        super.release();
        thumbHolder = null;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        List<RenderLayer> renderLayers = new ArrayList<>();
        renderLayers.add(new RenderLayer(0, 0, this.width, this.height));

        RenderLayer thumbLayer = null;
        if (customLayersCallback != null) {
            // The callback gets the full size and returns a layer with y measured from the top. A
            // null result falls back to the default layer.
            thumbLayer = customLayersCallback.createThumbLayer(this.width, this.height);
            if (thumbLayer != null) {
                // Flips y to GL's bottom-up origin, changing the returned object in place. With
                // height 1920, y 100 and layer height 300, y becomes 1520.
                thumbLayer.y = height - thumbLayer.y - thumbLayer.height;
            }
        }
        // The default thumbnail spans the full width and the bottom third, for example 1080 by 640
        // on a 1080 by 1920 surface.
        renderLayers.add(thumbLayer != null ? thumbLayer : new RenderLayer(0, 0, this.width, this.height / 3));

        this.renderLayers = renderLayers;
    }

    @Override
    public void onRenderBefore(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Camera sceneCamera) {
        if (pass == 0) {
            super.onRenderBefore(pass, renderer, renderLayer, sceneCamera);
        } else if (thumbHolder != null) {
            // 是否build
            if (!thumbHolder.hasBuild()) {
                // The model is built only when a source is available; without one, the build is
                // retried on a later pass.
                if (renderer.getSourceManager().getCurrentSource() != null) {
                    thumbHolder.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                }
            }
            // 是否需要update
            if (renderer.getTextureHolder().getTexture() != null) {
                // Compared with equals so the texture is pushed only when the renderer's texture
                // changes. This step runs even before the model is built.
                if (thumbHolder.getCurTexture() == null || !thumbHolder.getCurTexture().equals(renderer.getTextureHolder().getTexture())) {
                    thumbHolder.updateTexture(renderer.getTextureHolder().getTexture());
                }
            }

            // Returning here leaves the GL viewport as the previous layer set it, and onRender
            // also skips drawing for an unbuilt model.
            if (!thumbHolder.hasBuild()) {
                return;
            }

            GLES20.glViewport(renderLayer.x + mViewportOffsetX, renderLayer.y + mViewportOffsetY, renderLayer.width, renderLayer.height);
            thumbHolder.getCamera().setProjectionMatrix(renderLayer.width, renderLayer.height);
        }
    }

    @Override
    public void onRender(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Material sceneMaterial) {
        if (pass == 0) {
            super.onRender(pass, renderer, renderLayer, sceneMaterial);
        } else if (thumbHolder != null && thumbHolder.hasBuild()) {
            Matrix4 sphereViewMatrix = thumbHolder.getCamera().getViewMatrix();
            Matrix4 sphereProjectionMatrix = thumbHolder.getCamera().getProjectionMatrix();

            // A hidden thumbnail layer still has its viewport and projection set in
            // onRenderBefore; only the draw is skipped.
            if (renderLayer.isVisible()) {
                thumbHolder.render(thumbHolder.getCamera(), sphereProjectionMatrix, sphereViewMatrix, null, sceneMaterial);
            }
        }
    }


    public void setOnCustomLayersCallback(OnCustomLayersCallback thumbScreenLayoutCallback) {
        this.customLayersCallback = thumbScreenLayoutCallback;
    }

    /**
     * 自定义布局回调
     */
    public interface OnCustomLayersCallback {

        /**
         * 自定义缩略布局
         *
         * @return thumbLayer
         */
        BaseScreen.RenderLayer createThumbLayer(int width, int height);

    }

}
