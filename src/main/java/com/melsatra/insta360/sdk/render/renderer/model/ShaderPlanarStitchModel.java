/*
 * Renders a two-lens fisheye source stitched onto a single plane. initModel reads the source's
 * FishEyeMode, derives offset matrices for each lens and a packed parameter matrix, and creates
 * the plane in the innermost layer. initMaterial builds one image material and one OES video
 * material, whose fragment shaders upload those values as uniforms on every draw. updateModel
 * re-reads the source and recomputes the matrices, which the shaders see on the next frame because
 * they read the fields directly.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class ShaderPlanarStitchModel extends PlanarRenderModel {

    private Matrix4 leftOffsetMatrix = null;
    private Matrix4 rightOffsetMatrix = null;
    private Matrix4 mapParamsMatrix;
    private FishEyeMode fishEyeMode;
    /**
     * Only ever set to true, in initModel, when lens 0 reports offset version 5; updateModel does
     * not check it again.
     */
    protected boolean leftCircleMirror = false;

    public ShaderPlanarStitchModel(String cameraName, int layerCount) {
        super(cameraName, layerCount);
    }

    public ShaderPlanarStitchModel(String cameraName) {
        // Uses a default layer chain two nodes deep.
        this(cameraName, 2);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // fishEyeMode must be set before runPendingTasks, which reads lenses 0 and 1 from it.
        fishEyeMode = source.getTextureVO();
        if (fishEyeMode.getLens(0).getOffsetVersion() == 5) {
            leftCircleMirror = true;
        }
        runPendingTasks();
        // There is one holder, so updateTextureCatchException touches only index 0 of each array.
        holders = new org.rajawali3d.Object3D[1];

        // A 100 by 50 segment plane, left at the origin because there are no neighbour planes to
        // offset against.
        holders[0] = new org.rajawali3d.primitives.Plane(width, height, 100, 50);
        holders[0].setTransparent(true);
        // Added to the innermost layer under the tag plane, so getChildByTag("plane") returns it.
        addChildByTag("plane", holders[0]);
        holders[0].setBackSided(mBackSided);
        holders[0].setDoubleSided(mDoubleSided);
    }

    /**
     * This private method is separate from RenderModel's queue drain, which render still performs.
     * It only recomputes the matrices from fishEyeMode.
     */
    private void runPendingTasks() {
        //创建左右眼偏移矩阵
        this.leftOffsetMatrix = new Matrix4();
        // The left offset uses lens 1 and the right offset uses lens 0. Each starts with a -90
        // degree turn about Y, then applies the negated pitch about Y, yaw about Z and roll about
        // X, in that order.
        IFishEyeLens leftLens = fishEyeMode.getLens(1);
        this.leftOffsetMatrix.rotate(Vector3.Y, -90);
        this.leftOffsetMatrix.rotate(Vector3.Y, -leftLens.getPitchAngle());
        this.leftOffsetMatrix.rotate(Vector3.Z, -leftLens.getYawAngle());
        this.leftOffsetMatrix.rotate(Vector3.X, -leftLens.getRollAngle());
        this.rightOffsetMatrix = new Matrix4();
        IFishEyeLens rightLens = fishEyeMode.getLens(0);
        this.rightOffsetMatrix.rotate(Vector3.Y, -90);
        this.rightOffsetMatrix.rotate(Vector3.Y, -rightLens.getPitchAngle());
        this.rightOffsetMatrix.rotate(Vector3.Z, -rightLens.getYawAngle());
        this.rightOffsetMatrix.rotate(Vector3.X, -rightLens.getRollAngle());

        // coeffs must hold at least five values; only indices 0 to 4 are copied.
        double[] coeffs = fishEyeMode.getLens(0).getMapParams();
        //params[5]：视场角，params[6]：融合宽度
        //left
        //params[7]原始bitmap的宽度
        //params[8]原始bitmap的高度
        //params[9]分辨率组合系数x
        //params[10]分辨率组合系数y
        //params[11]分辨率组合系数r
        //right
        //params[12]分辨率组合系数x
        //params[13]分辨率组合系数y
        //params[14]分辨率组合系数r
        float[] params = new float[16];
        // params[15] stays 0. All 16 floats reach the shader together as the uMapParams matrix.
        params[0] = (float) coeffs[0];
        params[1] = (float) coeffs[1];
        params[2] = (float) coeffs[2];
        params[3] = (float) coeffs[3];
        params[4] = (float) coeffs[4];
        params[5] = fishEyeMode.getLens(0).getFieldOfView();
        params[6] = fishEyeMode.getLens(0).getBlendWidth();
        params[7] = fishEyeMode.getLens(0).getOriginWidth();
        params[8] = fishEyeMode.getLens(0).getOriginHeight();
        params[9] = fishEyeMode.getLens(1).getCenterX();
        params[10] = fishEyeMode.getLens(1).getCenterY();
        params[11] = fishEyeMode.getLens(1).getCenterR();
        params[12] = fishEyeMode.getLens(0).getCenterX();
        params[13] = fishEyeMode.getLens(0).getCenterY();
        params[14] = fishEyeMode.getLens(0).getCenterR();
        mapParamsMatrix = new Matrix4(params);
    }

    @Override
    public void initMaterial(String coreVertexShader, ISource source) {
        // Both arrays have length 1 to match the single holder.
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        final Matrix4 leftRotMat = new Matrix4();
        // rightRotMat is turned 180 degrees about Z while leftRotMat stays unrotated; the shaders
        // capture both.
        final Matrix4 rightRotMat = new Matrix4();
        rightRotMat.rotate(Vector3.Z, 180);

        // Image
        org.rajawali3d.materials.shaders.VertexShader vertexShader = new org.rajawali3d.materials.shaders.VertexShader(R.raw.stitch_plane_image_vertex_shader_with_uv_blend);
        String fragShaderSrc = org.rajawali3d.util.RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
        org.rajawali3d.materials.shaders.FragmentShader imageFragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(fragShaderSrc) {
            @Override
            public void applyParams() {
                super.applyParams();
                // uTextureMatrix is uploaded only after a texture has been applied.
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                // The remaining values are read from fields on each draw, so new pre or post
                // matrices and recomputed offsets apply on the next frame.
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uMapParams", mapParamsMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };

        // Video frames use the OES variant of the same fragment source, and this shader uploads
        // the same uniforms as the image shader.
        String fragShaderSrcOES = OesShaderUtils.convertToOesShader(fragShaderSrc);
        final org.rajawali3d.materials.shaders.FragmentShader videoFragmentShader = new org.rajawali3d.materials.shaders.FragmentShader(fragShaderSrcOES) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", leftOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", rightOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uMapParams", mapParamsMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", leftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };

        // The shaders are marked as not needing a build, so the materials use the loaded sources
        // as written.
        vertexShader.setNeedsBuild(false);
        imageFragmentShader.setNeedsBuild(false);
        videoFragmentShader.setNeedsBuild(false);
        Material material = new Material(coreVertexShader, vertexShader, imageFragmentShader);
        // A colour influence of 0 leaves the output to the texture alone.
        material.setColorInfluence(0);
        this.imageMaterials[0] = material;

        // Video
        Material videoMaterial = new Material(coreVertexShader, vertexShader, videoFragmentShader);
        // Shares the vertex shader with the image material.
        videoMaterial.setColorInfluence(0);
        this.videoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // Runs initModel only when nothing is built yet. On every call it then re-reads the lens
        // data and rebuilds the matrices, while leftCircleMirror is left unchanged.
        super.updateModel(renderer, source);
        fishEyeMode = source.getTextureVO();
        runPendingTasks();
    }
}
