/*
 * Builds the inside of a sphere as one mesh whose texture coordinates follow longitude and
 * latitude, with one image material and one video material. initModel fills holders and adds the
 * mesh, and initMaterial makes the pair of materials. render keeps the last view-projection
 * matrix, and screenPointTo3D unprojects screen points against it and DEFAULT_RADIUS.
 * uvTo3DPosition both places the mesh vertices and maps any (u, v) to the sphere.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.SphereGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.UniformParamMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

import java.util.Stack;

/**
 * A 360 source that is already equirectangular (no lens offset): one sphere, textured by longitude
 * and latitude, seen from inside.
 */
public class SphericalModel extends SphericalRenderModel {
    /**
     * Mesh grid: SEGMENTS columns around Y and RINGS rows from top to bottom.
     */
    private static final int SEGMENTS = DEFAULT_SEGMENTS_W;
    private static final int RINGS = DEFAULT_SEGMENTS_H;

    private Object3D sphere;
    /**
     * View-projection of the last render, null until one has run; screenPointTo3D reads it.
     */
    private Matrix4 lastViewProjection;

    public SphericalModel(String id) {
        super(id);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        holders = new Object3D[1];
        sphere = new Object3D();
        // One more vertex than cells in each direction: the seam column u = 1 repeats u = 0 with
        // its own texture coordinate, and each pole is a row of coincident vertices.
        float[] vertices = new float[(SEGMENTS + 1) * (RINGS + 1) * 3];
        float[] uvs = new float[(SEGMENTS + 1) * (RINGS + 1) * 2];
        // Two triangles per cell, so six indices.
        int[] indices = new int[SEGMENTS * RINGS * 6];
        int v = 0, t = 0, k = 0;
        for (int j = 0; j <= RINGS; j++) {
            for (int i = 0; i <= SEGMENTS; i++) {
                Vector3 p = uvTo3DPosition((float) i / SEGMENTS, (float) j / RINGS);
                vertices[v++] = (float) p.x;
                vertices[v++] = (float) p.y;
                vertices[v++] = (float) p.z;
                uvs[t++] = (float) i / SEGMENTS;
                uvs[t++] = (float) j / RINGS;
                // Each vertex past the first row and column closes the cell to its upper left. For
                // i = 1, j = 1: a = SEGMENTS + 2, b = SEGMENTS + 1, c = 0 and d = 1, giving
                // triangles (a, b, c) and (a, c, d).
                if (i > 0 && j > 0) {
                    int a = (SEGMENTS + 1) * j + i, b = a - 1, c = b - (SEGMENTS + 1), d = a - (SEGMENTS + 1);
                    indices[k++] = a;
                    indices[k++] = b;
                    indices[k++] = c;
                    indices[k++] = a;
                    indices[k++] = c;
                    indices[k++] = d;
                }
            }
        }
        sphere.setData(vertices, null, uvs, null, indices, true);
        // Back faces are drawn because the sphere is seen from its centre.
        sphere.setBackSided(true);
        holders[0] = sphere;
        addChildByName("sphere", sphere);
    }

    @Override
    public void initMaterial(String rendererId, ISource source) {
        // One material of each kind, to match the single holder.
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        // Both materials share this vertex shader; the video fragment shader is the image fragment
        // converted by OesShaderUtils.
        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);
        vertexShader.setNeedsBuild(false);
        String imageFragment = RawShaderLoader.fetch(R.raw.simple_fragment_shader);
        UniformParamMaterial imageMaterial = new UniformParamMaterial(imageFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                // uTextureMatrix follows the current texture on every applyParams, and it is not
                // set while there is no texture.
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        imageMaterial.setNeedsBuild(false);
        UniformParamMaterial oesMaterial = new UniformParamMaterial(OesShaderUtils.convertToOesShader(imageFragment)) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        oesMaterial.setNeedsBuild(false);
        imageMaterials[0] = new Material(rendererId, vertexShader, imageMaterial);
        // Colour influence 0, so only the texture colours the sphere.
        imageMaterials[0].setColorInfluence(0);
        videoMaterials[0] = new Material(rendererId, vertexShader, oesMaterial);
        videoMaterials[0].setColorInfluence(0);
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
        // A copy is kept so that later changes to the caller's matrix do not move picking.
        lastViewProjection = vpMatrix != null ? vpMatrix.clone() : null;
    }

    /** The ray under a screen point and the point of the sphere it meets, in world space, as of the last frame. */
    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        return SphereGeometry.unproject(lastViewProjection, DEFAULT_RADIUS, x, y, viewport);
    }

    /** The point of the sphere (radius 800) at equirectangular (u, v): u turns round Y, v runs top to bottom. */
    @Override
    public Vector3 uvTo3DPosition(float u, float v) {
        // With R for DEFAULT_RADIUS, s is the angle down from +Y and angle is the longitude. u =
        // 0, v = 0.5 gives (R, 0, 0); u = 0.25, v = 0.5 gives (0, 0, R); v = 0 gives the top pole
        // (0, R, 0) for any u.
        double s = Math.PI * v;
        double angle = 2 * Math.PI * u;
        return new Vector3(Math.cos(angle) * DEFAULT_RADIUS * Math.sin(s), DEFAULT_RADIUS * Math.cos(s),
                Math.sin(angle) * DEFAULT_RADIUS * Math.sin(s));
    }
}
