/*
 * Describes how a render surface is cut into rectangular layers and how each layer is drawn.
 * Subclasses rebuild renderLayers from onSizeChanged. For each layer, onRenderBefore points the GL
 * viewport at the layer plus the shared offsets and sizes the camera projection to it, and
 * onRender draws the render-model scene; onRenderAfter does nothing here. getScreenType reports
 * TYPE_NORMAL unless overridden, and the listener lets subclasses announce a change of type.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;

public abstract class BaseScreen {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VR = 1;

    protected int width;
    protected int height;
    public int mViewportOffsetX = 0;
    public int mViewportOffsetY = 0;

    /**
     * Empty until a subclass builds it in onSizeChanged. Subclasses replace the whole list rather
     * than editing it, so a list obtained from getRenderLayers before a resize is not updated.
     */
    List<RenderLayer> renderLayers = new ArrayList<>();

    protected OnScreenChangedListener screenChangedListener = null;

    /**
     * A rectangle in GL viewport pixels, with the origin at the lower-left corner as glViewport
     * expects. Fields are package-visible so screens in this package can adjust them, as
     * ThumbnailScreen does with y.
     */
    public static class RenderLayer {
        int x;
        int y;
        int width;
        int height;

        boolean visible = true;

        public RenderLayer(int x, int y, int width, int height, boolean visible) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.visible = visible;
        }
        public RenderLayer(int x, int y, int width, int height) {
            this(x, y, width, height, true);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /**
     * Only stores the size; the base class never builds layers itself, so a screen that does not
     * override this keeps an empty layer list.
     */
    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<RenderLayer> getRenderLayers() {
        return renderLayers;
    }

    /**
     * Clears the current list only; a later onSizeChanged in a subclass installs a fresh one.
     */
    public void release() {
        renderLayers.clear();
    }

    public int getScreenType() {
        return TYPE_NORMAL;
    }

    public void setOnScreenChangedListener(OnScreenChangedListener screenChangedListener) {
        this.screenChangedListener = screenChangedListener;
    }

    public void onRenderBefore(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Camera sceneCamera) {
        // The offsets shift every layer by the same amount. For example, a layer at x 540 with
        // mViewportOffsetX 10 starts at x 550, with its width and height unchanged.
        GLES20.glViewport(renderLayer.x + mViewportOffsetX, renderLayer.y + mViewportOffsetY, renderLayer.width, renderLayer.height);
        // The projection uses the layer's own size, so a half-width layer gets its own aspect
        // ratio rather than the full surface's.
        sceneCamera.setProjectionMatrix(renderLayer.width, renderLayer.height);
    }

    public void onRender(int pass, BasePanoRenderer renderer, RenderLayer renderLayer, Material sceneMaterial) {
        renderer.getRenderModelScene().renderChildren(sceneMaterial);
    }

    public void onRenderAfter(int pass) { }

    public void setViewportOffsetY(int viewportOffsetY){
        mViewportOffsetY = viewportOffsetY;
    }

    public void setViewportOffsetX(int viewportOffsetX){
        mViewportOffsetX = viewportOffsetX;
    }

    public int getViewportOffsetX(){
        return mViewportOffsetX;
    }

    public int getViewportOffsetY(){
        return mViewportOffsetY;
    }

    /**
     * Receives the value of getScreenType after a subclass changes its layout.
     */
    public interface OnScreenChangedListener {
        void onChanged(int screenType);
    }

}
