/*
 * Builds a UV sphere whose texture coordinates lay a circular logo image over the sphere, with the
 * circle's centre at the top pole and its rim at the bottom pole. The constructor mirrors and
 * turns the mesh, initModel copies the render model's pre and post matrices and builds the
 * geometry once, and initMaterial builds the shader material once. Fields such as rotation, angle,
 * alpha and offsetMatrix are pushed to the fragment shader on every applyParams call, so setters
 * take effect on the next draw without rebuilding. The picking and touch methods report no hit, so
 * the logo cannot be selected.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.Stack;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * 球面Logo模型
 */
public class SphericalLogoModel extends SphericalStickerModel {

    private static final String LOG_TAG = SphericalLogoModel.class.getSimpleName();

    /**
     * Rotation that carries the chosen centre onto +Y; identity until setRotationCenter replaces
     * it.
     */
    protected Matrix4 offsetMatrix = new Matrix4();

    public SphericalLogoModel(String name, float radius, int circleWidth, int circleHeight, int sphereSegments, float alpha, double angle, float centerX, float centerY, ATexture texture) {
        super(name, radius, circleWidth, circleHeight, sphereSegments, alpha, angle, centerX, centerY, texture);
        // A negative X scale reverses triangle winding, and double-sided drawing keeps faces from
        // being culled whichever way they face.
        setScaleX(-1);
        rotate(Vector3.Axis.Y, 90d);
        setDoubleSided(true);
    }

    @Override
    public boolean isLogoMode() {
        return true;
    }

    @Override
    protected void applyAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);
        // Stored in radians while getAngle converts back, so applyAngle(90) stores about 1.5708
        // and getAngle returns 90 up to float rounding.
        this.angle = (float) Math.toRadians(angle);
    }

    @Override
    public double getAngle() {
        return Math.toDegrees(angle);
    }

    @Override
    public void initMaterial() {

        // The guard makes repeated calls no-ops; frameCounter is reset only on the first build.
        if (!initialized) {
            frameCounter = 0;
            initialized = true;

            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            // Fixed -90 degree Y turn, the opposite of the constructor's 90 degree turn, captured
            // by the shader below as uMatrix.
            final Matrix4 yRotation = new Matrix4();
            yRotation.rotate(Vector3.Axis.Y, -90d);

            FragmentShader fragmentShader = new FragmentShader(R.raw.simple_spherical_logo_shader) {
                // Reads the current field values each time it runs, so the matrices and scalars
                // set elsewhere reach the shader on the next draw; uHorizontalMirrorImage is
                // always 0 here.
                @Override
                public void applyParams() {
                    super.applyParams();

                    setUniform1i("uFrameCounter", frameCounter);
                    setUniform1f("uCircleWidth", textureWidth * 1.0F);
                    setUniform1f("uCircleHeight", textureHeight * 1.0F);
                    setUniform1f("uCircleRadius", textureRadius * 1.0F);
                    setUniform1f("uRotation", rotation * 1.0F);
                    setUniform1f("uAngle", angle * 1.0F);
                    setUniformMatrix4fv("uMatrix", yRotation.getFloatValues());
                    setUniformMatrix4fv("uPreMatrix", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostMatrix", postMatrix.getFloatValues());
                    setUniform1f("uAlpha", shaderAlpha * 1.0F);
                    setUniformMatrix4fv("uOffsetMatrix", offsetMatrix.getFloatValues());
                    setUniform1f("uCenterTheta", getCenterTheta());
                    setUniform1i("uHorizontalMirrorImage", 0);

                }
            };
            Material material = new Material(name, vertexShader, fragmentShader);
            // Both shaders are marked as not needing Rajawali's shader build step, so the raw
            // resource sources are used as they are.
            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);

            // With colour influence 0, the material colour adds nothing and the texture alone
            // gives the colour.
            material.setColorInfluence(0);
            material.setColor(0);
            try {
                // A texture failure is only printed, and the material is still set, without that
                // texture.
                material.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }

            setMaterial(material);
        }
    }

    @Override
    public float getCenterTheta() {
        // Exact comparison against the Y axes: (0,1,0) gives -90, (-0.5,0,0.8) gives 180, and
        // (0,0.99,0.1) gives 0.
        if (center.equals(Vector3.Y) || center.equals(Vector3.NEG_Y)) {
            return -90;
        } else {
            return center.x < 0 ? 180 : 0;
        }
    }


    @Override
    public void setRotationAndUpdate(float rotation) {
        // Java's % keeps the sign, so -30 becomes 330 and 400 becomes 40, but -400 stays -40.
        this.rotation = (rotation + 360) % 360;
    }

    @Override
    public void setRotationCenter(Vector3 rotationCenter) {
        // Copies the argument so later changes to the caller's vector do not move the centre, then
        // normalises the quaternion before turning it into offsetMatrix.
        this.center = new Vector3(rotationCenter.x, rotationCenter.y, rotationCenter.z);
        Quaternion quaternion = Quaternion.createFromRotationBetween(this.center, Vector3.Y);
        quaternion.normalize();
        offsetMatrix = quaternion.toRotationMatrix();
    }

    @Override
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float aspectRatio) {
        return null;
    }

    @Override
    public boolean contains(int[] viewport, float x, float y, Vector3 intersection) {
        return false;
    }

    @Override
    public void setUnselected() {

    }

    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        return false;
    }

    @Override
    public int onAreaTouched(MotionEvent event, RenderModel renderModel, int[] viewport) {
        return 0;
    }

    @Override
    public void initModel(RenderModel renderModel) {
        // Clones are taken once, so later changes to the render model's matrices are not seen; the
        // setters below store the given reference instead.
        if (!modelInitialized) {
            preMatrix = renderModel.getPreMatrix().clone();
            postMatrix = renderModel.getPostMatrix().clone();
            buildGeometry();
            modelInitialized = true;
        }
    }

    @Override
    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        this.preMatrix = preMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        this.postMatrix = postMatrix;
    }

    @Override
    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    @Override
    protected void buildGeometry() {

        // Rings are half the segment count, truncated: segments 64 gives 32 rings, 65 × 33 = 2145
        // vertices and room for 2 × 64 × 32 × 3 = 12288 indices.
        int circleSegements = (int) (segments / 2f);

        int nVertices = (segments + 1) * (circleSegements + 1);
        int nIndices = 2 * segments * circleSegements * 3;
        float[] vertices = new float[nVertices * 3];
        float[] normals = new float[nVertices * 3];
        int[] indices = new int[nIndices];

        generateSphere(circleSegements, vertices, normals, indices);

        if (generateUVs) {
            allocateUVs(circleSegements, nVertices * 2);
        }

        float[] colors = null;
        if (colorsEnabled) {
            // Opaque white RGBA for every vertex.
            colors = new float[nVertices * 4];
            for (int i = 0, j = nVertices * 4; i < j; i += 4) {
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }

        // Only the UV buffer uses GL_STREAM_DRAW; the other buffers are static.
        setData(vertices, GLES30.GL_STATIC_DRAW, normals, GLES30.GL_STATIC_DRAW, uvs, GLES30.GL_STREAM_DRAW, colors, GLES30.GL_STATIC_DRAW, indices, GLES30.GL_STATIC_DRAW, true);
    }

    private void generateSphere(int circleSegements, float[] vertices, float[] normals, int[] indices) {
        int index = 0, indIndex = 0;
        // Multiplying by 1/radius turns each position into a unit normal.
        float rF = 1f / radius;

        for (int y = 0; y <= circleSegements; y++) {
            // tr is the polar angle from the +Y pole (0) to the -Y pole (π); cy is the ring height
            // and cr the ring radius, and x = segments repeats the x = 0 position to close the
            // seam.
            float tr = (float) Math.PI * y / circleSegements;
            float cy = radius * (float) Math.cos(tr);
            float cr = radius * (float) Math.sin(tr);
            for (int x = 0; x <= segments; x++) {
                float v = (float) (Math.PI * 2) * x / segments;
                float cx = cr * (float) Math.cos(v);
                float cz = cr * (float) Math.sin(v);

                normals[index] = cx * rF;
                vertices[index++] = cx;
                normals[index] = cy * rF;
                vertices[index++] = cy;
                normals[index] = cz * rF;
                vertices[index++] = cz;

                // Each vertex past the first row and column closes a quad with its left and upper
                // neighbours; with segments 4, x=1 and y=1 give current 6, next 5, currentUp 1 and
                // nextUp 0.
                if (x > 0 && y > 0) {
                    int current = x + (segments + 1) * y;
                    int next = x - 1 + (segments + 1) * y;
                    int currentUp = x + (segments + 1) * (y - 1);
                    int nextUp = x - 1 + (segments + 1) * (y - 1);

                    // In the last ring, current and next both sit on the bottom pole, so one
                    // triangle uses the upper pair; in the first ring, the upper pair shares the
                    // top pole.
                    if (y == circleSegements) {
                        indices[indIndex++] = current;
                        indices[indIndex++] = nextUp;
                        indices[indIndex++] = currentUp;
                    } else if (y == 1) {
                        indices[indIndex++] = current;
                        indices[indIndex++] = next;
                        indices[indIndex++] = nextUp;
                    } else {
                        indices[indIndex++] = current;
                        indices[indIndex++] = next;
                        indices[indIndex++] = nextUp;
                        indices[indIndex++] = current;
                        indices[indIndex++] = nextUp;
                        indices[indIndex++] = currentUp;
                    }
                }

            }
        }
    }

    /**
     * Does nothing; vertices are fixed once buildGeometry has run, and updateUVs does nothing
     * either.
     */
    @Override
    public void updateVertices() {
    }

    @Override
    protected void updateUVs() {

    }

    private void allocateUVs(int circleSegements, int nVertices) {
        // The argument is the float count, two per vertex, and not the vertex count.
        uvs = new float[nVertices];

        computeUVs(circleSegements);
    }

    private void computeUVs(int circleSegements) {
        int index = 0;
        for (int y = 0; y <= circleSegements; y++) {
            // Rings follow the same order as the vertices, but x runs from segments down to 0, so
            // each ring's UVs are stored in reverse order against its vertices.
            double theta = (double) y / circleSegements * (float) Math.PI;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            for (int x = segments; x >= 0; x--) {
                double phi = (double) x / segments * (float) (Math.PI * 2);
                double sinPhi = Math.sin(phi);
                double cosPhi = Math.cos(phi);

                double xPos = cosPhi * sinTheta;
                double yPos = sinPhi * sinTheta;
                double zPos = cosTheta;

                Vector3 pos = new Vector3(xPos, yPos, zPos);
                // Where sinTheta is above zero, ang equals phi plus π; at the poles, atan2(0,0)
                // gives 0, so ang is π.
                double ang = Math.atan2(pos.y, pos.x) + (float) Math.PI;
                // 到圆心的距离随极角线性增长
                double d = theta / (float) Math.PI * textureRadius;
                double dx = Math.cos(ang) * d;
                double dy = Math.sin(ang) * d;
                // Offsets the circle so its centre lands in the middle of a textureWidth by
                // textureHeight image before normalising to 0..1.
                dx += textureWidth / 2d;
                dy += textureHeight / 2d;

                double u = dx;
                double v = dy;
                // With textureWidth and textureHeight 512 and textureRadius 256, theta π/2 and phi
                // 0 give ang π, d 128, dx 128 and dy 256, so u = 0.25 and v = 0.5.
                uvs[index++] = (float) u / textureWidth;
                uvs[index++] = (float) v / textureHeight;
            }
        }
    }

}
