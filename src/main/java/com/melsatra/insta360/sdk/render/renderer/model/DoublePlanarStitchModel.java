/*
 * Draws a dual fish-eye source on one DualFishEyeStitchPlane. initModel builds the plane from the
 * source's FishEyeMode and the model's pre and post matrices. initMaterial then creates one
 * still-image material and one video material that read that plane's size on every draw, so
 * initModel must run first. setPreMatrix, setPostMatrix and updateModel push later changes into
 * the plane's transforms, UVs and mode, while both shaders also receive preMatrix and postMatrix
 * as uniforms each draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.DualFishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class DoublePlanarStitchModel extends PlanarRenderModel {

    /**
     * Delegates with a height of 2 and then turns preMatrix 90 degrees about Z; only this
     * constructor applies that turn, and the two-argument one leaves preMatrix as the superclass
     * sets it.
     */
    public DoublePlanarStitchModel(String fictionId) {
        this(fictionId, 2);
        preMatrix.rotate(Vector3.Axis.Z, 90);
    }


    public DoublePlanarStitchModel(String fictionId, int height) {
        super(fictionId, height);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode fishEyeMode = source.getTextureVO();
        holders = new DualFishEyeStitchPlane[1];
        // The plane gets 100 by 50 segments and is handed preMatrix and postMatrix; later matrix
        // changes reach it through setPreMatrix and setPostMatrix.
        holders[0] = new DualFishEyeStitchPlane(fishEyeMode, height, 100, 50, preMatrix, postMatrix);
        holders[0].setTransparent(true);
        addChildByTag("plane", holders[0]);
        holders[0].setDoubleSided(mDoubleSided);
        holders[0].setBackSided(mBackSided);
    }

    @Override
    public void initMaterial(String pipelineTag, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        // Casting holders[0] requires initModel to have run first; plane is captured so each draw
        // reads its current width and height.
        final DualFishEyeStitchPlane plane = (DualFishEyeStitchPlane) holders[0];
        Matrix4 rotMatrix = new Matrix4();
        // Fixed -90 degree turn about Y, built once and shared by both fragment shaders as
        // uRotMat.
        rotMatrix.rotate(Vector3.Y, -90);
        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        String imageFragment = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);
        FragmentShader imageMaterial = new FragmentShader(imageFragment) {

            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                setUniform1f("uWidth", plane.getWidth());
                setUniform1f("uHeight", plane.getHeight());
                // uBlendAngle, uLeftCircleMirror and uAlphaRecalculate are constants here, set to
                // 0, 0 and 1 on every draw.
                setUniform1f("uBlendAngle", 0f);
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };

        // The video shader is derived from the same GLSL source, so it takes the same uniforms and
        // both applyParams bodies must stay in step.
        String oesFragment =OesShaderUtils.convertToOesShader(imageFragment);
        FragmentShader oesMaterial = new FragmentShader(oesFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                setUniform1f("uWidth", plane.getWidth());
                setUniform1f("uHeight", plane.getHeight());
                setUniform1f("uBlendAngle", 0f);
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };
        // With setNeedsBuild(false) Rajawali uses the loaded GLSL as it is instead of generating
        // shader code.
        vertexShader.setNeedsBuild(false);
        imageMaterial.setNeedsBuild(false);
        oesMaterial.setNeedsBuild(false);
        imageMaterials[0] = new Material(pipelineTag, vertexShader, imageMaterial);
        // A colour influence of 0 keeps the material's flat colour out of the result, leaving the
        // texture alone.
        imageMaterials[0].setColorInfluence(0);
        videoMaterials[0] = new Material(pipelineTag, vertexShader, oesMaterial);
        videoMaterials[0].setColorInfluence(0);
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        // Before initModel holders is null, so the matrix is only stored; afterwards the plane's
        // front transform is replaced and its UVs flagged dirty so they are recomputed from the
        // new matrix.
        if (holders != null) {
            ((DualFishEyeStitchPlane) holders[0]).setFrontTransform(preMatrix);
            ((DualFishEyeStitchPlane) holders[0]).setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        // Same pattern as setPreMatrix, applied to the plane's back transform.
        if (holders != null) {
            ((DualFishEyeStitchPlane) holders[0]).setBackTransform(postMatrix);
            ((DualFishEyeStitchPlane) holders[0]).setUVsDirty(true);
        }
    }
    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        // A null source keeps the plane's current FishEyeMode; otherwise the mode is refreshed
        // from the source's texture VO, which assumes initModel has already filled holders.
        if (source != null) {
            ((DualFishEyeStitchPlane) holders[0]).setMode(source.getTextureVO());
        }
    }
}
