/*
 * Renders a single seamless stitch geometry as a flat panorama, using a dual-texture vertex shader
 * and an alpha-blend fragment shader in image and OES video variants. For image sources it also
 * prepares the renderer's seamless worker with the image size and offset string: init during
 * initModel, reinit on update. The geometry is built with that worker. Pre and post matrices reach
 * both the geometry's transforms and the shader uniforms. initModel must run before initMaterial
 * and updateModel, which both use the geometry it creates.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.SeamlessStitchGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.DualTextureAlphaMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarStitchModel extends PlanarRenderModel {

    /**
     * Set by initModel; it is the same object as holders[0].
     */
    private SeamlessStitchGeometry stitchGeometry;

    /**
     * With the one-argument constructor's height of 2, width becomes 4.
     */
    public PlanarStitchModel(String tag, int height) {
        super(tag, height);
    }

    public PlanarStitchModel(String tag) {
        this(tag, 2);
    }

    @Override
    public void initModel(BasePanoRenderer mRenderer, ISource inputSource) {
        // Calling toString here means inputSource must be non-null.
        Log.i("PlanarStitchModel", "source:" + inputSource.toString());
        FishEyeMode modeVO = inputSource.getTextureVO();
        holders = new SeamlessStitchGeometry[1];

        // Only image sources set up the worker. Other sources still get the geometry, built with
        // the worker as it currently stands.
        if (inputSource.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int w = inputSource.getWidth();
                int h = inputSource.getHeight();
                String offsets = inputSource.getOffset();
                mRenderer.getSeamlessWorker().init(w, h, offsets);
                mRenderer.getSeamlessWorker().setImageSource((ImageSource) inputSource);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Built with the model's current pre and post matrices and the renderer's seamless worker.
        stitchGeometry = new SeamlessStitchGeometry(modeVO, height, 100, 50, preMatrix, postMatrix, mRenderer.getSeamlessWorker());
        stitchGeometry.setTransparent(true);
        holders[0] = stitchGeometry;
        addChildByTag("plane", holders[0]);
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    @Override
    public void initMaterial(String tag, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];

        final FishEyeMode modeVO = source.getTextureVO();

        // Starts with -90 degrees about Y, then applies the second lens's negated pitch about Y,
        // yaw about Z and roll about X, in that call order. The mode therefore needs at least two
        // lenses.
        final Matrix4 localTransMatrix = new Matrix4();
        localTransMatrix.rotate(Vector3.Y, -90);
        localTransMatrix.rotate(Vector3.Y, -modeVO.getLens(1).getPitchAngle());
        localTransMatrix.rotate(Vector3.Z, -modeVO.getLens(1).getYawAngle());
        localTransMatrix.rotate(Vector3.X, -modeVO.getLens(1).getRollAngle());

        final SeamlessStitchGeometry seamlessStitchGeometry = (SeamlessStitchGeometry) holders[0];

        // The same vertex shader instance is handed to the geometry and used by both materials.
        final VertexShader dualTextureAlphaMaterial = new DualTextureAlphaMaterial();
        seamlessStitchGeometry.setDualTextureAlphaMaterial((DualTextureAlphaMaterial) dualTextureAlphaMaterial);
        String fs = RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        // Uniforms are read on each apply. The blend angle comes from lens 1 of the mode captured
        // when materials were built; the matrices are the current pre and post values; alpha
        // recalculation follows the geometry at draw time. uIsPlanarModel is always 1, and
        // uWidth/uHeight are the model's plane size.
        final FragmentShader imageMaterial = new FragmentShader(fs) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", modeVO.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", localTransMatrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", stitchGeometry.needsAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };

        // The OES variant of the same fragment text for video, with identical uniforms.
        String oesFragment = OesShaderUtils.convertToOesShader(fs);

        final FragmentShader oesMaterial = new FragmentShader(oesFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", modeVO.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", localTransMatrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", stitchGeometry.needsAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };

        // The vertex shader is left marked as needing a build, while both fragment shaders are
        // not.
        dualTextureAlphaMaterial.setNeedsBuild(true);
        imageMaterial.setNeedsBuild(false);
        oesMaterial.setNeedsBuild(false);

        Material mat = new Material(tag, dualTextureAlphaMaterial, imageMaterial);

        mat.setColorInfluence(0);
        imageMaterials[0] = mat;

        Material videoMat = new Material(tag, dualTextureAlphaMaterial, oesMaterial);
        videoMat.setColorInfluence(0);
        videoMaterials[0] = videoMat;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        if (stitchGeometry != null) {
            stitchGeometry.setFrontTransform(preMatrix);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (stitchGeometry != null) {
            stitchGeometry.setBackTransform(postMatrix);
            stitchGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer mRenderer, ISource inputSource) {
        super.updateModel(mRenderer, inputSource);
        if (inputSource != null) {
            if (inputSource.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int w = inputSource.getWidth();
                    int h = inputSource.getHeight();
                    String offsets = inputSource.getOffset();
                    mRenderer.getSeamlessWorker().reinit(w, h, offsets);
                    mRenderer.getSeamlessWorker().setImageSource((ImageSource) inputSource);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            stitchGeometry.setMode(inputSource.getTextureVO());
            stitchGeometry.setUVsDirty(true);
        }
    }

}
