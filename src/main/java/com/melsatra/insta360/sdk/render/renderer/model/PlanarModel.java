/*
 * Draws the source on one flat Plane with a planar fragment shader, and can resize an orthographic
 * camera so the whole plane fits the surface. initModel builds the plane from the inherited width
 * and height. initMaterial creates an image material and a video material that send the size, the
 * pre and post matrices, a fixed Z rotation and rotationVector on each draw. onSurfaceSizeChanged
 * adjusts the camera only when adaptiveSizeToSurface is set.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarModel extends PlanarRenderModel {

    /**
     * Off by default, so onSurfaceSizeChanged does nothing until it is turned on.
     */
    private boolean adaptiveSizeToSurface = false;

    public boolean isAdaptiveSizeToSurface() {
        return adaptiveSizeToSurface;
    }

    public void setAdaptiveSizeToSurface(boolean adaptiveSizeToSurface) {
        this.adaptiveSizeToSurface = adaptiveSizeToSurface;
    }

    public PlanarModel(String fictionId) {
        this(fictionId, 2);
    }

    public PlanarModel(String fictionId, int height) {
        super(fictionId, height);
    }

    public PlanarModel(String fictionId, float width, float height) {
        // The truncated sizes double as segment counts, so a 4.0 by 2.0 plane gets 4 by 2 segments
        // and any size below 1 gives 0 segments.
        super(fictionId, width, height, (int) width, (int) height);
    }

    public PlanarModel(String fictionId, float width, float height, double u1, double v1, double u2, double v2) {
        super(fictionId, width, height, u1, v1, u2, v2);
    }

    public PlanarModel(String fictionId, float width, float height, int widthSegments, int heightSegments) {
        super(fictionId, width, height, widthSegments, heightSegments);
    }


    /**
     * Sent to both shaders as uVector on each draw; defaults to the NEG_X constant.
     */
    Vector3 rotationVector = Vector3.NEG_X;

//设置旋转的x y z轴
    public void setRotationVector(Vector3 rotationVector) {
        // Stores the caller's vector itself, so later edits to its x, y or z reach the shader on
        // the next draw.
        this.rotationVector = rotationVector;
    }
    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        holders = new Object3D[1];
        holders[0] = new Plane(width, height, 100, 50);
        holders[0].setTransparent(true);
        addChildByTag("plane", holders[0]);
        holders[0].setDoubleSided(mDoubleSided);
        holders[0].setBackSided(mBackSided);
    }

    @Override
    public void initMaterial(String pipelineTag, ISource source) {
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        Matrix4 rotMatrix = new Matrix4();
        // A fixed 180 degree turn about Z, shared by both fragment shaders as uRotMat.
        rotMatrix.rotate(Vector3.Z, 180);
        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        String imageFragment = RawShaderLoader.fetch(R.raw.planar_image_fragment_shader);
        FragmentShader imageMaterial = new FragmentShader(imageFragment) {

            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniform3fv("uVector", new float[]{(float) rotationVector.x,(float) rotationVector.y,(float) rotationVector.z});
                // uTest is always 0 here.
                setUniform1i("uTest", 0);
            }
        };
        // The video shader is derived from the same GLSL source, so its applyParams mirrors the
        // image one uniform for uniform.
        String oesFragment = OesShaderUtils.convertToOesShader(imageFragment);
        FragmentShader oesMaterial = new FragmentShader(oesFragment) {

            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
                setUniform1f("uWidth", width);
                setUniform1f("uHeight", height);
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniform3fv("uVector", new float[]{(float) rotationVector.x,(float) rotationVector.y,(float) rotationVector.z});
                setUniform1i("uTest", 0);
            }
        };
        // setNeedsBuild(false) makes Rajawali use the loaded GLSL as it is instead of generating
        // shader code.
        vertexShader.setNeedsBuild(false);
        imageMaterial.setNeedsBuild(false);
        oesMaterial.setNeedsBuild(false);
        imageMaterials[0] = new Material(pipelineTag, vertexShader, imageMaterial);
        imageMaterials[0].setColorInfluence(0);
        videoMaterials[0] = new Material(pipelineTag, vertexShader, oesMaterial);
        videoMaterials[0].setColorInfluence(0);
    }

    @Override
    public void onSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
        if (adaptiveSizeToSurface) {
            // Only an OrthographicCamera is resized; with any other camera this call has no
            // effect.
            if (camera instanceof OrthographicCamera) {
                OrthographicCamera orthographicCamera = (OrthographicCamera) camera;
                // Example: a 4 by 2 plane (ratio 2) on a 1920x1080 surface (ratio 1.78) takes the
                // else branch, so the view is 4 wide and 4 / 1.78 = 2.25 high, leaving space above
                // and below; a 1 by 1 plane on the same surface takes the first branch and gets a
                // view 1.78 wide and 1 high.
                float aspectRatioTexture = width / height;
                float aspectRatioSurface = surfaceWidth * 1f / surfaceHeight;

                // fit the plane inside the surface while keeping its aspect ratio
                if (aspectRatioTexture < aspectRatioSurface) {
                    orthographicCamera.setDstWidthAndHeight(
                            height * aspectRatioSurface,
                            height
                    );
                } else {
                    orthographicCamera.setDstWidthAndHeight(
                            width,
                            width / aspectRatioSurface
                    );
                }
                // The projection is set from the surface size only after the destination extents
                // have been chosen.
                orthographicCamera.setProjectionMatrix(surfaceWidth, surfaceHeight);

                Log.i("xxx", "surface changed;width:" + surfaceWidth + ";height:" + surfaceHeight + ";mwidth:" + width + ";mheight:" + height);
            }
        }

    }
}
