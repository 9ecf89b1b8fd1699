/*
 * Shows the source on one flat Plane whose width is the configured width times scale and whose
 * height follows the source's width-to-height ratio, raised by offsetY. initMaterial pairs a plain
 * image shader with a video shader converted from it, and both only set the texture matrix on each
 * draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformParamMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PerPlanarRenderModel extends SphericalStitchModel {
    private float scale;
    /**
     * The default of 400 is overwritten by the constructor; initModel multiplies it by scale to
     * get the plane width.
     */
    private float width = 400;
    private float offsetY = 0;

    public PerPlanarRenderModel(String fictionId, float scale, float width, float offsetY) {
        super(fictionId);
        this.scale = scale;
        this.width = width;
        this.offsetY = offsetY;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        try {
            // This is float division, so a zero source height with a non-zero width gives an
            // infinite rate and a plane height of 0 rather than an exception.
            float rate = source.getWidth() * 1f / source.getHeight();
            Log.i("eeeeee", "textureRate:" + rate);
            float width = this.width * scale;
            // Example: a 1920x1080 source gives a rate of about 1.78; with width 400 and scale 0.5
            // the plane is 200 wide and 112.5 high.
            float height = width / rate;
            holders = new Object3D[1];
            holders[0] = new Plane(width, height, 100, 50);
            Log.i("eeeeee", "height:" + height);
            holders[0].setTransparent(true);
            holders[0].setY(offsetY);
            addChildByTag("plane", holders[0]);
            holders[0].setBackSided(mBackSided);
            holders[0].setDoubleSided(mDoubleSided);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initMaterial(String pipelineTag,final ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        vertexShader.setNeedsBuild(false);
        String imageFragment = RawShaderLoader.fetch(R.raw.simple_fragment_shader);
        UniformParamMaterial imageMaterial = new UniformParamMaterial(imageFragment) {

            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        imageMaterial.setNeedsBuild(false);
        // The video shader is converted from the same source, so it needs the same uTextureMatrix
        // update as the image one.
        String oesFragment = OesShaderUtils.convertToOesShader(imageFragment);
        UniformParamMaterial oesMaterial = new UniformParamMaterial(oesFragment) {

            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        oesMaterial.setNeedsBuild(false);
        imageMaterials[0] = new Material(pipelineTag, vertexShader, imageMaterial);
        imageMaterials[0].setColorInfluence(0);
        videoMaterials[0] = new Material(pipelineTag, vertexShader, oesMaterial);
        videoMaterials[0].setColorInfluence(0);
    }
}
