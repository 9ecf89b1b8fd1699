/*
 * Builds the planar stitch from the dual fish-eye plane and connects it to the alpha-blending
 * material. The material is given the plane's second texture-coordinate buffer and its colour
 * buffer, and callers ask whether the shader must compute the alpha itself.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.render.ext3d.shader.DualTextureAlphaMaterial;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import org.rajawali3d.math.Matrix4;

/**
 * The planar stitch: the dual fish-eye plane with a second UV set and alpha per vertex for the
 * dual-texture alpha shader; the shader recalculates the blend alpha unless the seamless worker is on.
 */
public class SeamlessStitchGeometry extends DualFishEyeStitchPlane {
    private final SeamlessWorker seamlessWorker;

    public SeamlessStitchGeometry(FishEyeMode mode, float height, int segmentsX, int segmentsY, Matrix4 frontTransform,
                                  Matrix4 backTransform, SeamlessWorker seamlessWorker) {
        super(mode, height, segmentsX, segmentsY, org.rajawali3d.math.vector.Vector3.Axis.Z, true, true, 1,
                frontTransform, backTransform);
        this.seamlessWorker = seamlessWorker;
    }

    public void setDualTextureAlphaMaterial(DualTextureAlphaMaterial material) {
        // Only buffer handles are passed, not data; the colour buffer is what the material uses as
        // per-vertex alpha.
        material.setSecondTexCoordBuffer(mGeometry.getTexCoordBufferInfo2().bufferHandle);
        material.setAlphaBuffer(mGeometry.getColorBufferInfo().bufferHandle);
    }

    /**
     * True when there is no seamless worker or the worker is off; the shader then computes the
     * alpha.
     */
    public boolean needsAlphaRecalculate() {
        return seamlessWorker == null || !seamlessWorker.isEnabled();
    }
}
