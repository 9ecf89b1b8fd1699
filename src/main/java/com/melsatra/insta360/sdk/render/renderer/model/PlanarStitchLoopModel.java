/*
 * Builds three copies of one dual-fish-eye stitch plane side by side, one plane width apart, so
 * the flat panorama repeats to the left and right of the centre copy. Each copy gets an image
 * material and an OES video material from one stitch fragment shader. Their uniforms are pushed on
 * every apply, reading the model's pre and post matrices and mirror flag at that moment. Matrix
 * and mode changes are also forwarded to the plane geometry, with UVs marked dirty. initModel must
 * run before initMaterial, which casts the planes that initModel created.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.DualFishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarStitchLoopModel extends PlanarRenderModel {

    /**
     * Mesh subdivision passed to each plane. Defaults to 100 by 50 unless the four-argument
     * constructor overrides it.
     */
    protected int horizontalSegments = 100;
    protected int verticalSegments = 50;
    /**
     * Sent to the shader as uLeftCircleMirror. It is only ever set true, in initModel, and nothing
     * in this class clears it.
     */
    protected boolean leftCircleMirror = false;

    public PlanarStitchLoopModel(String tag, float height) {
        super(tag, height);
    }

    public PlanarStitchLoopModel(String tag, float height, int horizontalSegments, int verticalSegments) {
        super(tag, height);
        this.horizontalSegments = horizontalSegments;
        this.verticalSegments = verticalSegments;
    }

    @Override
    public void initModel(BasePanoRenderer mRenderer, ISource inputSource) {
        FishEyeMode modeVO = inputSource.getTextureVO();

        // Decided from the first lens's offset version alone; any other value leaves the flag as
        // it was.
        if (modeVO.getLens(0).getOffsetVersion() == 5) {
            leftCircleMirror = true;
        }

        // Always three planes, whatever the lens count, because each plane is given the whole
        // mode.
        holders = new Object3D[3];
        for (int i = 0; i < holders.length; i++) {
            holders[i] = new DualFishEyeStitchPlane(modeVO, height, horizontalSegments, verticalSegments, preMatrix, postMatrix);
            // (i - 1) * width places the copies at -width, 0 and +width. With height 2 (width 4)
            // that gives x = -4, 0 and 4.
            holders[i].setX((i - 1) * width);
            addChildByTag("plane." + i, holders[i]);
        }
    }

    @Override
    public void initMaterial(String tag, ISource source) {
        final FishEyeMode modeVO = source.getTextureVO();

        // Sized 3 to match the planes made in initModel; holders[i] is cast, so initModel must
        // already have run.
        imageMaterials = new Material[3];
        videoMaterials = new Material[3];
        for (int i = 0; i < 3; i++) {
            final DualFishEyeStitchPlane stitchPlane = (DualFishEyeStitchPlane) holders[i];

            // The blend width is read once from the first lens and captured here, so a later
            // setMode does not change the uBlendAngle these materials send.
            final float blendWidth = modeVO.getLens(0).getBlendWidth();

            // A fixed -90 degree rotation about Y, sent as uRotMat.
            final Matrix4 localTransMatrix = new Matrix4();
            localTransMatrix.rotate(Vector3.Y, -90);

            final VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
            String fs = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);

            // Every uniform is set on each apply, so plane size, pre and post matrices and the
            // mirror flag follow their current values. uAlphaRecalculate is always 1 in this
            // model.
            final FragmentShader imageMaterial = new FragmentShader(fs) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", stitchPlane.getWidth());
                    setUniform1f("uHeight", stitchPlane.getHeight());
                    setUniform1f("uBlendAngle", blendWidth);
                    setUniformMatrix4fv("uRotMat", localTransMatrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }

                }
            };

            // The video variant of the same shader for OES textures, with identical uniforms.
            String oesFragment = OesShaderUtils.convertToOesShader(fs);

            final FragmentShader oesMaterial = new FragmentShader(oesFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", stitchPlane.getWidth());
                    setUniform1f("uHeight", stitchPlane.getHeight());
                    setUniform1f("uBlendAngle", blendWidth);
                    setUniformMatrix4fv("uRotMat", localTransMatrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }
                }
            };

            vertexShader.setNeedsBuild(false);
            imageMaterial.setNeedsBuild(false);
            oesMaterial.setNeedsBuild(false);

            Material mat = new Material(tag, vertexShader, imageMaterial);
            mat.setColorInfluence(0);
            imageMaterials[i] = mat;

            Material videoMat = new Material(tag, vertexShader, oesMaterial);
            videoMat.setColorInfluence(0);
            videoMaterials[i] = videoMat;
        }
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        // Sets each plane's front transform and marks its UVs dirty. Before initModel, when
        // holders is null, only the base model is updated; empty slots are skipped.
        super.setPreMatrix(preMatrix);
        if (holders != null) {
            for (Object3D holder : holders) {
                if (holder != null) {
                    ((DualFishEyeStitchPlane) holder).setFrontTransform(preMatrix);
                }
                if (holder != null) {
                    holder.setUVsDirty(true);
                }
            }
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        // Same as setPreMatrix, but sets each plane's back transform.
        super.setPostMatrix(postMatrix);
        if (holders != null) {
            for (Object3D holder : holders) {
                if (holder != null) {
                    ((DualFishEyeStitchPlane) holder).setBackTransform(postMatrix);

                }
                if (holder != null) {
                    holder.setUVsDirty(true);
                }
            }
        }
    }

    @Override
    public void updateModel(BasePanoRenderer mRenderer, ISource inputSource) {
        // Gives every plane the source's current mode. A null source or an uninitialised model is
        // ignored. The blend width captured by the materials is not refreshed.
        super.updateModel(mRenderer, inputSource);
        if (inputSource != null && holders != null) {
            for (Object3D holder : holders) {
                if (holder != null) {
                    ((DualFishEyeStitchPlane) holder).setMode(inputSource.getTextureVO());
                }
            }
        }
    }

}
