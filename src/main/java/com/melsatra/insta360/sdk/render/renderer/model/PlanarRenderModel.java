/*
 * Base for flat render models: it holds the plane width and height, an orthographic camera and a
 * sticker manager, and forwards pre and post rotation matrices to stickers. The three constructors
 * differ only in how the camera is sized: from the height, from explicit projection bounds, or
 * from view pixel sizes. Subclasses supply geometry and materials. typeEquals treats two models as
 * matching when their exact class and both dimensions are equal.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraFactory;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;

public abstract class PlanarRenderModel extends RenderModel {

    /**
     * World-space plane size; subclasses use these values to size and place geometry and to set
     * shader uniforms.
     */
    protected float height = 0;
    protected float width = 0;

    private StickerManager stickerManager;

    /**
     * Width is always twice the height, so height 2 gives width 4 and a 4-by-2 camera. The int
     * casts truncate, so height 1.5 gives width 3 and a 3-by-1 camera.
     */
    public PlanarRenderModel(String tag, float height) {
        super(tag, 1);
        this.height = height;
        this.width = 2.0F * this.height;
        camera = CameraFactory.createDefaultOrthographicCamera(tag, (int) width, (int) this.height);
        stickerManager = new StickerManager(this);
    }

    /**
     * Width and height here describe only the plane. The camera comes from the given bounds, which
     * are passed to the factory in the order left, right, top, bottom.
     */
    public PlanarRenderModel(String tag, float width, float height, double left, double right, double bottom, double top) {
        super(tag, 1);
        this.width = width;
        this.height = height;
        camera = CameraFactory.createOrthographicCameraWithProjection(tag, left, right, top, bottom);
        stickerManager = new StickerManager(this);
    }

    /**
     * The camera is sized from the view's pixel dimensions rather than from the plane size.
     */
    public PlanarRenderModel(String tag, float width, float height, int viewW, int viewH) {
        super(tag, 1);
        this.width = width;
        this.height = height;
        camera = CameraFactory.createDefaultOrthographicCamera(tag, viewW, viewH);
        stickerManager = new StickerManager(this);
    }


    @Override
    public boolean typeEquals(RenderModel other) {
        if (this.getClass().equals(other.getClass())) {
            PlanarRenderModel model = (PlanarRenderModel) other;
            return width == model.width && height == model.height;
        }
        return false;
    }

    public void setCameraAutoAdaptive(boolean auto) {
        // The camera must actually be an OrthographicCamera, or this cast throws.
        OrthographicCamera orthographicCamera = (OrthographicCamera) camera;
        orthographicCamera.setAutoAdaptive(auto);
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        // After the base model stores the matrix, every sticker among the children of the last
        // layer gets the same matrix and has its UVs marked dirty so they are recomputed. layers
        // must not be empty; children that are not stickers are left alone.
        super.setPostMatrix(postMatrix);
        Object3D rootLayer = layers.get(layers.size() - 1);
        final int childCount = rootLayer.getNumChildren();
        for (int i = 0; i < childCount; i++) {
            Object3D child = rootLayer.getChildAt(i);
            if (child instanceof ISticker) {
                ((ISticker) child).setPostMatrix(postMatrix);
                ((ISticker) child).setUVsDirty(true);
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        // Same as setPostMatrix, but for the pre matrix.
        super.setPreMatrix(preMatrix);
        Object3D rootLayer = layers.get(layers.size() - 1);
        final int childCount = rootLayer.getNumChildren();
        for (int i = 0; i < childCount; i++) {
            Object3D child = rootLayer.getChildAt(i);
            if (child instanceof ISticker) {
                ((ISticker) child).setPreMatrix(preMatrix);
                ((ISticker) child).setUVsDirty(true);
            }
        }
    }

    @Override
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
