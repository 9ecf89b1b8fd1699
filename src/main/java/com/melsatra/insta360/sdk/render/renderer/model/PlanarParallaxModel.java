/*
 * Lays out one fish-eye stitch plane per lens, stacked vertically, and builds two materials per
 * lens from one parallax fragment shader: a plain-texture one for images and an OES-converted one
 * for video. initModel must run before initMaterial, because the materials read their size
 * uniforms from the first plane in holders. updateModel later pushes fresh lens data into the
 * existing planes without rebuilding them.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformParamMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.CameraFactory;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarParallaxModel extends PlanarRenderModel {

    /**
     * The superclass sets width to twice the height and builds a width-by-height camera. This
     * constructor replaces it with a square width-by-width camera. For example, height 2 gives
     * width 4 and a 4x4 view, which matches two planes of height 2 stacked to a total of 4.
     */
    public PlanarParallaxModel(String tag, int height) {
        super(tag, height);
        camera = CameraFactory.createDefaultOrthographicCamera(tag, (int) width, (int) width);
    }

    /**
     * Defaults the plane height to 2.
     */
    public PlanarParallaxModel(String tag) {
        this(tag, 2);
    }

    /**
     * Keeps the superclass camera, which is sized from the given view dimensions rather than from
     * the plane size.
     */
    public PlanarParallaxModel(String tag, float width, float height, int viewW, int viewH) {
        super(tag, width, height, viewW, viewH);
    }

    @Override
    public void initModel(BasePanoRenderer mRenderer, ISource inputSource) {
        FishEyeMode modeVO = inputSource.getTextureVO();
        // One plane per lens, so updateModel can match each plane to the lens at the same index.
        holders = new Object3D[modeVO.getLensCount()];
        for (int i = 0; i < modeVO.getLensCount(); i++) {
            holders[i] = new FishEyeStitchPlane(modeVO.getLens(i), height, 100, 50);
            holders[i].setTransparent(true);
            addChildByTag("plane", holders[i]);
            // Each plane is offset by one height per lens, starting at -height/2. With height 2,
            // lens 0 sits at y=-1 and lens 1 at y=1.
            holders[i].setY(i * height - height / 2);

            // Culling follows the double-sided and back-sided flags as they stand at init time;
            // later changes to those flags are not reapplied here.
            holders[i].setDoubleSided(mDoubleSided);
            holders[i].setBackSided(mBackSided);
        }
    }

    @Override
    public void initMaterial(String tag, ISource source) {
        final FishEyeMode modeVO = source.getTextureVO();

        imageMaterials = new Material[modeVO.getLensCount()];
        videoMaterials = new Material[modeVO.getLensCount()];
        for (int i = 0; i < modeVO.getLensCount(); i++) {
            // A fresh vertex shader and fragment text are created for each lens, so a lens's image
            // and video materials share one vertex shader, but different lenses do not.
            final VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
            String fs = RawShaderLoader.fetch(R.raw.stitch_parallax_plane_image_fragment_shader);

            // The texture matrix is sent on each apply, but only when a texture is bound.
            final UniformParamMaterial imageMaterial = new UniformParamMaterial(fs) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }
                }
            };

            // The same fragment text, converted for external OES textures and used by the video
            // material. Both variants receive identical uniforms below.
            String oesFragment = OesShaderUtils.convertToOesShader(fs);

            final UniformParamMaterial oesMaterial = new UniformParamMaterial(oesFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }
                }
            };


            vertexShader.setNeedsBuild(false);
            imageMaterial.setNeedsBuild(false);
            oesMaterial.setNeedsBuild(false);

            // Every lens takes its size from holders[0], so initModel must already have filled
            // holders. These uniforms are set once here rather than on each apply.
            imageMaterial.setUniform("uWidth", ((FishEyeStitchPlane) holders[0]).getWidth());
            imageMaterial.setUniform("uHeight", ((FishEyeStitchPlane) holders[0]).getHeight());
            imageMaterial.setUniform("uClipAngle", 200f);
            // A -90 degree rotation about Y, shared by both materials of this lens as uRotMat.
            Matrix4 m = new Matrix4();
            m.rotate(Vector3.Y, -90);
            imageMaterial.setUniform("uRotMat", m);
            oesMaterial.setUniform("uWidth", ((FishEyeStitchPlane) holders[0]).getWidth());
            oesMaterial.setUniform("uHeight", ((FishEyeStitchPlane) holders[0]).getHeight());
            oesMaterial.setUniform("uClipAngle", 200f);
            oesMaterial.setUniform("uRotMat", m);

            Material mat = new Material(tag, vertexShader, imageMaterial);

            // Zero color influence leaves the output to the texture and shader rather than the
            // material color.
            mat.setColorInfluence(0);
            imageMaterials[i] = mat;

            Material videoMat = new Material(tag, vertexShader, oesMaterial);
            videoMat.setColorInfluence(0);
            videoMaterials[i] = videoMat;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer mRenderer, ISource inputSource) {
        // Pushes each lens from the source's current mode into the plane at the same index. The
        // source must still have at least as many lenses as there are planes.
        super.updateModel(mRenderer, inputSource);
        if (inputSource != null) {
            for (int i = 0; i < holders.length; i++) {
                ((FishEyeStitchPlane) holders[i]).setLens(inputSource.getTextureVO().getLens(i));
            }
        }
    }

}
