/*
 * Builds a latitude/longitude sphere whose two texture-coordinate sets map each vertex to a pixel
 * in one of two fisheye lens images. buildGeometry lays out the grid and triangles, and when
 * second texture coordinates are on it fills both UV arrays through computeLensUVs. updateLens
 * swaps the lens description and flags the UVs dirty; the updateUVs override recomputes both sets
 * and writes them into the existing texture-coordinate buffers. For each UV, the vertex direction
 * is turned through the pre, post and per-lens matrices and then through the lens's own angle
 * mapping.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class FishEyeSphere extends Object3D {

    private final float PI = 3.1415927f;

    public static float maxU = Float.MIN_VALUE;
    public static float minU = Float.MAX_VALUE;

    /**
     * segments is the number of columns per ring; rings is the number of latitude steps from pole
     * to pole.
     */
    private int segments;
    private int rings;
    private float radius;
    private FishEyeMode lensMode;
    private boolean hasSecondTexCoords;
    private boolean hasAlpha;
    /**
     * Both matrices are read only while UVs are computed, so a new matrix changes nothing until
     * the next UV computation.
     */
    private Matrix4 preMatrix;
    private Matrix4 postMatrix;

    /**
     * The short form turns both UV sets on and the alpha array off.
     */
    public FishEyeSphere(float radius, int segments, int rings, FishEyeMode lensMode, Matrix4 preMatrix, Matrix4 postMatrix) {
        this(radius, segments, rings, true, false, lensMode, preMatrix, postMatrix);
    }

    public FishEyeSphere(float radius, int segments, int rings, boolean hasSecondTexCoords, boolean hasAlpha, FishEyeMode lensMode, Matrix4 preMatrix, Matrix4 postMatrix) {
        this.lensMode = lensMode;
        this.preMatrix = preMatrix;
        this.postMatrix = postMatrix;
        this.radius = radius;
        this.segments = segments;
        this.rings = rings;
        this.hasSecondTexCoords = hasSecondTexCoords;
        this.hasAlpha = hasAlpha;
        // DEBUG draws a line strip with no UV sets and a white per-vertex array.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.hasSecondTexCoords = false;
            this.hasAlpha = true;
            setTransparent(false);
            setColor(0x00FFFFFF);
        }

        buildGeometry();
    }

    /**
     * A null lens is ignored and the current one is kept.
     */
    public void updateLens(FishEyeMode lensMode) {
        if (lensMode != null) {
            this.lensMode = lensMode;
            setUVsDirty(true);
        }
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        this.preMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.postMatrix = postMatrix;
    }

    private void buildGeometry() {
        float[] positions;
        int[] indices;
        float[] normals;
        float[] texCoords = null, texCoords2 = null;
        float[] alphaArray = null;

        // Each ring repeats its first column at i == segments, so the seam has two vertices that
        // can carry different UVs. With segments 4 and rings 3, vCount is 20 and iCount is 48: 4
        // triangles at j = 1, 8 at j = 2 and 4 at j = 3. The index formula assumes rings is at
        // least 2.
        int vCount = (segments + 1) * (rings + 1);
        int iCount = segments * 2 * (rings - 1) * 3;
        positions = new float[3 * vCount];
        normals = new float[3 * vCount];
        indices = new int[iCount];

        int count = 0;
        int index = 0;
        float rRadius = 1 / radius;
        for (int j = 0; j <= rings; j++) {
            float s = PI * j / rings;
            // Ring 0 sits at y = radius and the last ring at y = -radius; baser is the ring's
            // radius, which is zero at both poles.
            float tr = -radius * (float) Math.cos(s);
            float baser = radius * (float) Math.sin(s);
            for (int i = 0; i <= segments; i++) {
                float angle = 2 * PI * i / segments;
                float x = (float) Math.cos(angle) * baser;
                float y = (float) Math.sin(angle) * baser;
                normals[count] = x * rRadius;
                positions[count++] = x;
                normals[count] = tr * rRadius;
                positions[count++] = -tr;
                normals[count] = y * rRadius;
                positions[count++] = y;

                if (i > 0 && j > 0) {
                    // a and b are the current and previous columns on this ring; c and d are the
                    // previous and current columns on the ring above.
                    int a = (segments + 1) * j + i;
                    int b = (segments + 1) * j + i - 1;
                    int c = (segments + 1) * (j - 1) + i - 1;
                    int d = (segments + 1) * (j - 1) + i;
                    // On the last ring, a and b both sit on the bottom pole, so only triangle a,
                    // c, d has area. On ring 1, c and d both sit on the top pole, so only a, b, c
                    // is kept.
                    if (j == rings) {
                        indices[index++] = a;
                        indices[index++] = c;
                        indices[index++] = d;
                    } else if (j == 1) {
                        indices[index++] = a;
                        indices[index++] = b;
                        indices[index++] = c;
                    } else {
                        indices[index++] = a;
                        indices[index++] = b;
                        indices[index++] = c;

                        indices[index++] = a;
                        indices[index++] = c;
                        indices[index++] = d;
                    }
                }
            }
        }

        // Both UV arrays are created together: texCoords gets lens 1 and texCoords2 gets lens 0.
        if (hasSecondTexCoords) {
            int uvDim = (rings + 1) * (segments + 1) * 2;
            texCoords = new float[uvDim];
            texCoords2 = new float[uvDim];
            computeLensUVs(texCoords, texCoords2);
        }

        // Opaque white RGBA per vertex, passed in the color slot.
        if (hasAlpha) {
            alphaArray = new float[vCount * 4];
            for (int i = 0; i < vCount * 4; i += 4) {
                alphaArray[i] = 1f;
                alphaArray[i + 1] = 1f;
                alphaArray[i + 2] = 1f;
                alphaArray[i + 3] = 1f;
            }
        }

        setData(positions, normals, texCoords, texCoords2
                , alphaArray
                , indices, true);
    }

    @Override
    protected void updateUVs() {
        // These arrays match the sizes made in buildGeometry, because they overwrite the existing
        // buffers from offset 0.
        int uvDim = (rings + 1) * (segments + 1) * 2;
        float[] uv = new float[uvDim];
        float[] uv2 = new float[uvDim];
        computeLensUVs(uv, uv2);
        uploadTexCoords(uv, uv2);
    }

    private void computeLensUVs(float[] uv, float[] uv2) {

        // Lens 1 uses an identity extra rotation; lens 0 adds 180 degrees about Z before its own
        // mapping.
        IFishEyeLens lens = lensMode.getLens(1);
        Matrix4 rotateMatrix = new Matrix4();
        computeUVs(rotateMatrix, lens, uv);
        lens = lensMode.getLens(0);
        rotateMatrix.rotate(Vector3.Axis.Z, 180);
        computeUVs(rotateMatrix, lens, uv2);
    }

    protected void
    uploadTexCoords(float[] uv, float[] uv2) {

        // Direct buffers in native byte order, at 4 bytes per float, as Android GL uploads need.
        FloatBuffer uvBuffer = ByteBuffer.allocateDirect(uv.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uv);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), uvBuffer, 0);
        uvBuffer = ByteBuffer.allocateDirect(uv2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uv2);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo2(), uvBuffer, 0);
    }

    private void computeUVs(Matrix4 rotateMatrix, IFishEyeLens curLens, float[] uv) {

        int count = 0;
        // Lens orientation is a fixed -90 degree turn about Y followed by the lens's pitch, yaw
        // and roll, each negated.
        Matrix4 matrix = new Matrix4();
        //vector rotate
        matrix.rotate(Vector3.Y, -90);
        matrix.rotate(Vector3.Y, -curLens.getPitchAngle());
        matrix.rotate(Vector3.Z, -curLens.getYawAngle());
        matrix.rotate(Vector3.X, -curLens.getRollAngle());
        for (int j = 0; j <= rings; j++) {
            // tr and baser are taken from s before the inner loop reuses s and angle for the
            // rotated direction, so that reuse does not disturb later columns.
            double s = (double) j / rings * PI;
            double tr = Math.cos(s);
            double baser = Math.sin(s);
            for (int i = 0; i <= segments; i++) {
                double angle = (double) i / segments * (2 * PI);
                double x = Math.cos(angle) * baser;
                double y = Math.sin(angle) * baser;
                // This unit direction puts cos(s) on z, unlike the positions, which put it on y.
                // It is then rotated by the pre, post, extra and lens matrices in that order.
                double z = tr;
                Vector3 vector = new Vector3(x, y, z);
                preMatrix.rotateVector(vector);
                postMatrix.rotateVector(vector);
                rotateMatrix.rotateVector(vector);
                matrix.rotateVector(vector);
                // s becomes the angle from the rotated +z axis and angle becomes the azimuth
                // around it, both in radians.
                s = Math.atan2(Math.sqrt(vector.x * vector.x + vector.y * vector.y), vector.z);
                angle = Math.atan2(vector.y, vector.x);
                // theta and fov go through the same lens mapping, and r scales with their ratio. A
                // direction exactly at half the field of view gives theta == fov and r == centerR,
                // landing on the rim of the image circle.
                double theta = curLens.map(s / Math.PI * 180);
                double fov = curLens.map(curLens.getFieldOfView() / 2);
                double r = theta / fov * curLens.getCenterR();
                double u = r * Math.cos(angle) + curLens.getCenterX();
                double v = r * Math.sin(angle) + curLens.getCenterY();

                // Pixel coordinates divided by the source image size become texture coordinates.
                uv[count++] = (float) u / curLens.getOriginWidth();
                uv[count++] = (float) v / curLens.getOriginHeight();
            }
        }
    }
}
