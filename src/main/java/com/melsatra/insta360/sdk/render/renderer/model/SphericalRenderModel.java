/*
 * Base for sphere models. It reports itself as a 3D model, so Insta360PanoRenderer applies and
 * animates a strategy's field of view, camera distance and orientation on it, and it owns one
 * StickerManager built on itself. Subclasses supply the mapping from (u, v) to 3D.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import org.rajawali3d.math.vector.Vector3;

/**
 * A model seen from inside a sphere (the 360 view); the camera sits at the centre.
 */
public abstract class SphericalRenderModel extends RenderModel {

    // the logo and the stickers that the players put on the sphere
    private final StickerManager stickerManager = new StickerManager(this);

    public SphericalRenderModel(String cameraName) {
        super(cameraName);
    }

    @Override
    public StickerManager getStickerManager() {
        return stickerManager;
    }

    /** The point of the model shown at equirectangular (u, v). */
    public abstract Vector3 uvTo3DPosition(float u, float v);

    @Override
    public boolean is3DModel() {
        return true;
    }
}
