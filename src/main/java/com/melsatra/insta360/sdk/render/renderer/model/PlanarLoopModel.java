/*
 * Lays three identical planes in a row along X and gives each slot its own image and video
 * material. Each material reads the model's width, height, preMatrix and postMatrix on every draw,
 * along with a fixed 180 degree turn about Z, so later changes to these fields show up without
 * rebuilding the materials.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarLoopModel extends PlanarRenderModel {

    /**
     * Segment counts used for every plane; these defaults stand unless the four-argument
     * constructor replaces them.
     */
    protected int widthSegments  = 100;
    protected int heightSegments = 50;


    public PlanarLoopModel(String fictionId, float size) {
        super(fictionId, size);
    }

    public PlanarLoopModel(String fictionId, float size, int widthSegments, int heightSegments) {
        super(fictionId, size);
        this.widthSegments = widthSegments;
        this.heightSegments = heightSegments;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        holders = new Object3D[3];
        // three planes side by side: left, centre, right
        for (int i = 0; i < holders.length; i++) {
            holders[i] = new Plane(width, height, widthSegments, heightSegments);
            // Offsets are (i - 1) * width, so with width 2 the planes sit at x = -2, 0 and 2 and
            // touch edge to edge.
            holders[i].setX((i - 1) * width);
            addChildByTag("plane", holders[i]);
        }
    }

    @Override
    public void initMaterial(String pipelineTag, ISource source) {
        imageMaterials = new Material[3];
        videoMaterials = new Material[3];
        // Each pass builds a fresh vertex shader, fragment pair and rotation matrix, so the three
        // material slots share no shader objects.
        for (int i = 0; i < 3; i++) {
            Matrix4 rotMatrix = new Matrix4();
            rotMatrix.rotate(Vector3.Z, 180);
            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
            String imageFragment = RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);
            FragmentShader imageMaterial = new FragmentShader(imageFragment) {

                @Override
                public void applyParams() {
                    super.applyParams();
                    // Width and height are read at draw time rather than captured, so resizing the
                    // model changes what the shader receives.
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }
                }
            };
            // The video shader comes from the same source, so its applyParams must set the same
            // uniforms as the image one.
            String oesFragment = OesShaderUtils.convertToOesShader(imageFragment);
            FragmentShader oesMaterial = new FragmentShader(oesFragment) {

                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", width);
                    setUniform1f("uHeight", height);
                    setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                    setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                    if (curTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                    }
                }
            };

            // Rajawali then takes the loaded GLSL as it is rather than generating shader code.
            vertexShader.setNeedsBuild(false);
            imageMaterial.setNeedsBuild(false);
            oesMaterial.setNeedsBuild(false);
            imageMaterials[i] = new Material(pipelineTag, vertexShader, imageMaterial);
            imageMaterials[i].setColorInfluence(0);
            videoMaterials[i] = new Material(pipelineTag, vertexShader, oesMaterial);
            videoMaterials[i].setColorInfluence(0);
        }
    }

}
